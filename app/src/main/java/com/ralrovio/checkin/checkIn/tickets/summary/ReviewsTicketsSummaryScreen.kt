/*
 * Shows a summary for one check-in ticket and routes what the user does there to other screens. It
 * reads repositories, state and callbacks from composition locals and builds a
 * TicketsSummaryScreenModel from them. A LaunchedEffect collects the model's event flow and turns
 * each event into one of four actions: a navigator push or pop, a snackbar notification, or a call
 * to the store-update callback. TicketsSummaryComposable draws the UI from the same model, so the
 * UI's actions come back here only as events.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalOrganizationRepository
import com.ralrovio.checkin.base.LocalPusherRepository
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUpdateStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.LocalUtilRepository
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.checkIn.LocalPaymentsRepository
import com.ralrovio.checkin.checkIn.tickets.connection.TicketsDeviceConnectionScreen
import com.ralrovio.checkin.checkIn.tickets.preview.TicketsDeviceTestPreviewScreen
import com.ralrovio.checkin.checkIn.tickets.selection.TicketsDeviceSelectionScreen
import com.ralrovio.checkin.customer.LocalCustomerRepository
import com.ralrovio.checkin.device.LocalDeviceRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

internal class ReviewsTicketsSummaryScreen(
    private val ticket: CheckInTicket
) : Screen {

    /**
     * uniqueScreenKey gives every instance its own key, so two summaries pushed for the same
     * ticket keep separate remembered screen models.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        // Locals read with currentOrThrow (store, navigator, user, update callback, organization)
        // must be provided by an ancestor or composition throws; the others are taken as they are.
        val store = LocalStore.currentOrThrow
        val checkinsRepository = LocalCheckInRepository.current
        val paymentsRepository = LocalPaymentsRepository.current
        val organizationRepository = LocalOrganizationRepository.current
        val deviceRepository = LocalDeviceRepository.current
        val navigator = LocalNavigator.currentOrThrow
        val user = LocalUser.currentOrThrow
        val utilRepository = LocalUtilRepository.current
        val pusherRepository = LocalPusherRepository.current
        val updateStore = LocalUpdateStore.currentOrThrow
        val customerRepository = LocalCustomerRepository.current
        // The notification host can be null, and then Notification events are skipped by the safe
        // call below.
        val snackbarHostState = compositionLocalValue(TicketsDashboard.Notification)
        val organization = LocalOrganization.currentOrThrow

        // The factory runs only the first time for this screen's key, and recompositions reuse the
        // model, so store, user and organization are the values captured at that first
        // composition.
        val screenModel = rememberScreenModel {
            TicketsSummaryScreenModel(
                ticket,
                store,
                user,
                organization,
                pusherRepository,
                checkinsRepository,
                paymentsRepository,
                organizationRepository,
                deviceRepository,
                utilRepository,
                customerRepository
            )
        }

        // Keyed on Unit, the collector starts once when Content enters composition and is
        // cancelled when it leaves.
        LaunchedEffect(Unit) {
            // onEach does the handling, and the empty terminal collect() only drives the flow,
            // keeping this effect suspended for as long as it runs.
            screenModel.eventsFlow
                .onEach {
                    when (it) {
                        is TicketsSummaryScreenModel.Events.Notification -> {
                            snackbarHostState?.showNotification(
                                title = it.title,
                                message = it.message,
                                type = it.type
                            )
                        }

                        TicketsSummaryScreenModel.Events.OnBack -> {
                            // Leaving the screen removes it from composition, which also cancels
                            // the event collection above.
                            navigator.pop()
                        }

                        is TicketsSummaryScreenModel.Events.OnAddCheckIn -> {
                            navigator.push(
                                TicketsDeviceSelectionScreen(
                                    it.ticket
                                )
                            )
                        }

                        is TicketsSummaryScreenModel.Events.OnDeviceConnection -> {
                            // Opens the device connection flow for the CHECK_INS feature, passing
                            // the ticket, check-in, test type and device type carried by the
                            // event.
                            navigator.push(
                                TicketsDeviceConnectionScreen(
                                    CheckinFeatureTypes.CHECK_INS,
                                    it.ticket,
                                    it.checkIn,
                                    it.testType,
                                    it.deviceType,
                                    false
                                )
                            )
                        }

                        is TicketsSummaryScreenModel.Events.OnViewTests -> {
                            // Previews every test of the check-in with both the check-in form and
                            // the device check-in validation turned off.
                            navigator.push(
                                TicketsDeviceTestPreviewScreen(
                                    it.ticket,
                                    it.checkIn,
                                    showCheckinForm = false,
                                    validateDeviceCheckedIn = false
                                )
                            )
                        }

                        is TicketsSummaryScreenModel.Events.OnViewTest -> {
                            // Opens the same preview screen starting at the given test, with the
                            // remaining options left at their defaults.
                            navigator.push(
                                TicketsDeviceTestPreviewScreen(
                                    ticket = it.ticket,
                                    checkIn = it.checkIn,
                                    initialTest = it.test
                                )
                            )
                        }

                        is TicketsSummaryScreenModel.Events.OnUpdateStore -> {
                            // Hands the store produced by the model to the callback supplied
                            // through LocalUpdateStore.
                            updateStore(it.store)
                        }

                        is TicketsSummaryScreenModel.Events.OnViewCheckinForm -> {
                            // Opens the preview screen with the check-in form shown.
                            navigator.push(
                                TicketsDeviceTestPreviewScreen(
                                    ticket = it.ticket,
                                    checkIn = it.checkIn,
                                    showCheckinForm = true
                                )
                            )
                        }
                    }
                }.collect()
        }

        // Rendered in the same composition as the effect, so events from this UI are collected
        // while it is on screen.
        TicketsSummaryComposable(screenModel)
    }
}
