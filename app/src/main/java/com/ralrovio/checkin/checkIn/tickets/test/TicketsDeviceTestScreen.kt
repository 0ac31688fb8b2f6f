/*
 * Shows the device test step for one check-in ticket as a Voyager screen. It reads the user, store
 * and repositories from composition locals and builds a TicketsDeviceTestScreenModel from them
 * once. TicketsDeviceTestComposable draws the model's state. A LaunchedEffect collects the model's
 * one-off events: notifications go to the dashboard's notification host, and OnBack moves
 * navigation to the ticket summary.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.android.uiComposables.uiViews.LocalAndroidDataRepository
import com.ralrovio.checkin.android.uiComposables.uiViews.LocalAndroidDeviceDataPresentation
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.LocalOrganizationRepository
import com.ralrovio.checkin.base.LocalUtilRepository
import com.ralrovio.checkin.customer.LocalCustomerRepository
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryScreen
import com.ralrovio.checkin.device.LocalDeviceDataPresentation
import com.ralrovio.checkin.device.LocalDeviceDataRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.iosdevicetester.DeviceTestData
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class TicketsDeviceTestScreen(
    private val ticket: CheckInTicket,
    private val checkIn: CheckIn,
    private val deviceTest: DeviceTestData,
    private val isSkeleton: Boolean
) : Screen {
    /**
     * A fresh key per instance makes each pushed screen a separate stack entry. Its screen model
     * is tied to that entry too, even when the same ticket is shown again.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {

        val navigator = LocalNavigator.currentOrThrow

        // currentOrThrow fails composition when no user or store is provided. The locals read with
        // .current below get whatever default those locals declare.
        val user = LocalUser.currentOrThrow
        val store = LocalStore.currentOrThrow
        val androidDataRepository = LocalAndroidDataRepository.current
        val iosDataRepository = LocalDeviceDataRepository.current
        val checkInRepository = LocalCheckInRepository.current
        val iosDataPresentation = LocalDeviceDataPresentation.current
        val androidDataPresentation = LocalAndroidDeviceDataPresentation.current
        val utilRepository = LocalUtilRepository.current
        val customerRepository = LocalCustomerRepository.current
        val organizationRepository = LocalOrganizationRepository.current
        // Nullable: with no notification host in scope, the safe call below drops Notification
        // events.
        val snackbarHostState: NotificationHostState? =
            compositionLocalValue(TicketsDashboard.Notification)
        // The factory runs only when the model is first created. Later recompositions reuse that
        // model, so new constructor values are not passed in.
        val screenModel = rememberScreenModel {
            TicketsDeviceTestScreenModel(
                user = user,
                store = store,
                checkInTicket = ticket,
                checkIn = checkIn,
                deviceTest = deviceTest,
                isSkeleton = isSkeleton,
                deviceRepository = iosDataRepository,
                androidDataRepository = androidDataRepository,
                checkInRepository = checkInRepository,
                iosDevicePresentation = iosDataPresentation,
                androidDevicePresentation = androidDataPresentation,
                utilRepository = utilRepository,
                customerRepository = customerRepository,
                organizationRepository = organizationRepository,
            )
        }

        // Handles one-off events emitted by the screen model
        LaunchedEffect(Unit) {
            // The effect starts once while the screen is in composition. collect() then suspends
            // until the effect is cancelled when the screen leaves composition.
            screenModel.eventsFlow
                .onEach { events ->
                    when (events) {
                        is TicketsDeviceTestScreenModel.Events.Notification ->
                            snackbarHostState?.showNotification(
                                title = events.title,
                                message = events.message,
                                type = events.type
                            )

                        is TicketsDeviceTestScreenModel.Events.OnBack -> {
                            // After these three calls the stack holds the root and then one
                            // TicketsSummaryScreen. The replace swaps the pushed summary instance
                            // for a new one built from the ticket carried by the event.
                            navigator.popUntilRoot()
                            navigator.push(TicketsSummaryScreen(events.ticket))
                            navigator.replace(TicketsSummaryScreen(events.ticket))
                        }
                    }
                }.collect()
        }

        // Only draws the UI. Events from the model are handled by the effect above.
        TicketsDeviceTestComposable(screenModel = screenModel)
    }
}
