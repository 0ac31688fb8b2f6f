/*
 * Shows the device review step of a ticket check-in as a Voyager screen. Content reads the store,
 * organization, navigator and repositories from composition locals and hands them, with the
 * connection params, to a screen model that is created once. That model is passed to
 * TicketsDeviceReviewComposable for drawing. A coroutine tied to the composition listens to the
 * model's events: a test-form event pushes a TicketsDeviceTestScreen onto the same navigator, and
 * a notification event goes to the dashboard's notification host when one is provided.
 */
package com.ralrovio.checkin.checkIn.tickets.review

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.ralrovio.checkin.android.uiComposables.uiViews.LocalAndroidDataRepository
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.checkIn.tickets.test.TicketsDeviceTestScreen
import com.ralrovio.checkin.device.LocalDeviceDataRepository
import com.ralrovio.checkin.device.LocalDeviceRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

private const val KEY_ID_LAST_AD_SEEN = "lastAdSeen"

class TicketsDeviceReviewScreen(private val params: DeviceConnectionParams) : Screen {

    /**
     * uniqueScreenKey gives each instance its own key, so two review screens built with the same
     * params stay separate entries with separate screen models.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        // currentOrThrow fails if no store, organization or navigator was provided above this
        // screen, while the repository locals use current and are passed on as they are.
        val store = LocalStore.currentOrThrow
        val organization = LocalOrganization.currentOrThrow
        val navigator: Navigator = LocalNavigator.currentOrThrow
        val checkinsRepository = LocalCheckInRepository.current
        val deviceRepository = LocalDeviceRepository.current
        val devicesIOSDataRepository = LocalDeviceDataRepository.current
        val devicesAndroidDataRepository = LocalAndroidDataRepository.current

        val snackbarHostState: NotificationHostState? = compositionLocalValue(TicketsDashboard.Notification)

        // The factory runs only when no model exists yet for this screen's key, so later
        // recompositions keep the first model and the values captured then.
        val screenModel = rememberScreenModel {
            TicketsDeviceReviewScreenModel(
                store,
                organization,
                params,
                checkinsRepository,
                deviceRepository,
                devicesIOSDataRepository,
                devicesAndroidDataRepository
            )
        }

        // Keyed on Unit, the effect starts once when Content enters composition and is cancelled
        // when it leaves, which also ends the collect below.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach { event ->
                when (event) {
                    is TicketsDeviceReviewScreenModel.Events.OnCreateTestForm -> {
                        navigator.push(
                            TicketsDeviceTestScreen(
                                ticket = event.ticket,
                                checkIn = event.checkIn,
                                deviceTest = event.test,
                                isSkeleton = event.isSkeleton
                            )
                        )
                    }

                    is TicketsDeviceReviewScreenModel.Events.Notification -> {
                        // With no notification host in scope, the event is dropped without being
                        // shown.
                        snackbarHostState?.let {
                            it.showNotification(
                                title = event.title,
                                message = event.message,
                                type = event.type
                            )
                        }
                    }
                }
            }.collect()
        }

        TicketsDeviceReviewComposable(
            screenModel = screenModel,
            pop = LocalPop.currentOrThrow
        )
    }
}
