/*
 * Shows a check-in form for one ticket and turns the form's results into navigation and
 * notifications. The screen reads the store, organization, navigator, repository and dashboard
 * notification host from composition locals. It builds a TicketsCheckInFormScreenModel from those
 * and its constructor arguments, then draws the model's form. The model reports results through
 * eventsFlow. A LaunchedEffect collects them as a snackbar message, a pop, or a push of the manual
 * test form or device connection screen.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.checkIn.tickets.connection.TicketsDeviceConnectionScreen
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class TicketsCheckInFormScreen(
    private val ticket: CheckInTicket,
    private val deviceType: DeviceTypes,
    private val testType: DeviceTestTypes,
) : Screen {

    /**
     * A new key for each instance, so each opening of this screen gets its own screen model rather
     * than one remembered for an earlier instance.
     */
    override val key: String = uniqueScreenKey

    @Composable
    override fun Content() {
        // currentOrThrow fails the composition if the store, organization or navigator was not
        // provided above this screen.
        val store = LocalStore.currentOrThrow
        val organization = LocalOrganization.currentOrThrow
        val navigator = LocalNavigator.currentOrThrow
        val checkinsRepository = LocalCheckInRepository.current
        // May be null, in which case the safe call in the Notification branch drops the message.
        val snackbarHostState = compositionLocalValue(TicketsDashboard.Notification)

        // The factory runs once per screen key, so the model keeps the locals and arguments
        // captured at first composition.
        val screenModel = rememberScreenModel {
            TicketsCheckInFormScreenModel(
                store = store,
                organization = organization,
                ticket = ticket,
                deviceType = deviceType,
                testType = testType,
                checkinsRepository = checkinsRepository
            )
        }

        // Keyed on Unit, the collector starts once when the screen enters composition and is
        // cancelled when it leaves.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach {
                when (it) {
                    is TicketsCheckInFormScreenModel.Events.Notification -> {
                        snackbarHostState?.showNotification(it.title, it.message, it.type)
                    }

                    TicketsCheckInFormScreenModel.Events.OnBack -> {
                        navigator.pop()
                    }

                    is TicketsCheckInFormScreenModel.Events.OnManualTestForm ->
                        navigator.push(
                            TicketsCheckinManualTestFormScreen(
                                ticket = it.ticket,
                                checkIn = it.checkIn
                            )
                        )

                    is TicketsCheckInFormScreenModel.Events.OnDeviceConnection ->
                        navigator.push(
                            TicketsDeviceConnectionScreen(
                                feature = CheckinFeatureTypes.CHECK_INS,
                                ticket = it.ticket,
                                checkIn = it.checkIn,
                                testType = it.testType,
                                deviceType = it.deviceType
                            )
                        )
                }
            }.collect()
        }

        // The form's own back action comes from LocalPop, separate from the OnBack event handled
        // above.
        screenModel.TicketsCheckInManualTestFormComposable(
            onBack = LocalPop.currentOrThrow
        )
    }
}
