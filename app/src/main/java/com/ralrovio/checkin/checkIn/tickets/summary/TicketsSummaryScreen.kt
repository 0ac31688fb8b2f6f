/*
 * A Voyager screen that shows the summary of one check-in ticket. It reads repositories and
 * session values from composition locals and builds a TicketsSummaryScreenModel from them. It then
 * collects the model's events and turns each one into a snackbar notification, a navigator push,
 * pop or replace, or a store update. Drawing is left to TicketsSummaryComposable, which receives
 * the same model.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.LocalOrganization as localOrganization
import com.ralrovio.checkin.base.LocalOrganizationRepository as localOrganizationRepository
import com.ralrovio.checkin.base.LocalStore as localStore
import com.ralrovio.checkin.base.LocalUpdateStore as localUpdateStore
import com.ralrovio.checkin.base.LocalUser as localUser
import com.ralrovio.checkin.base.LocalUtilRepository as localUtilRepository
import com.ralrovio.checkin.checkIn.LocalCheckInRepository as localCheckInRepository
import com.ralrovio.checkin.checkIn.LocalPaymentsRepository as localPaymentsRepository
import com.ralrovio.checkin.checkIn.tickets.TicketsScreen
import com.ralrovio.checkin.checkIn.tickets.connection.TicketsDeviceConnectionScreen
import com.ralrovio.checkin.checkIn.tickets.preview.TicketsDeviceTestPreviewScreen
import com.ralrovio.checkin.checkIn.tickets.selection.TicketsDeviceSelectionScreen
import com.ralrovio.checkin.customer.localCustomerRepository
import com.ralrovio.checkin.device.LocalDeviceRepository as localDeviceRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import com.ralrovio.checkin.base.LocalPusherRepository as localPusherRepository
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * The ticket is handed only to the screen model. returnToPreviousScreen decides where the back
 * event lands.
 */
class TicketsSummaryScreen(
    private val ticket: CheckInTicket,
    internal val returnToPreviousScreen: Boolean = false,
) : Screen {
    /**
     * uniqueScreenKey gives each instance its own key, so rememberScreenModel keys a separate
     * model to every pushed summary screen, even for the same ticket.
     */
    override val key: String = uniqueScreenKey

    @Composable
    override fun Content() {
        // Values read with currentOrThrow (store, navigator, user, updateStore, organization)
        // throw if no provider is present, so this screen must be composed under those providers.
        // The others use current.
        val store = localStore.currentOrThrow
        val checkinsRepository = localCheckInRepository.current
        val paymentsRepository = localPaymentsRepository.current
        val organizationRepository = localOrganizationRepository.current
        val deviceRepository = localDeviceRepository.current
        val navigator = LocalNavigator.currentOrThrow
        val user = localUser.currentOrThrow
        val utilRepository = localUtilRepository.current
        val updateStore = localUpdateStore.currentOrThrow
        val pusherRepository = localPusherRepository.current
        val customerRepository = localCustomerRepository.current
        val snackbarHostState = compositionLocalValue(TicketsDashboard.Notification)
        val organization = localOrganization.currentOrThrow
        // The factory runs once per screen key and the model survives recomposition, so later
        // changes to these locals do not reach an existing model.
        val screenModel = rememberScreenModel {
            TicketsSummaryScreenModel(
                ticket = ticket,
                store = store,
                checkinsRepository = checkinsRepository,
                paymentsRepository = paymentsRepository,
                organizationRepository = organizationRepository,
                deviceRepository = deviceRepository,
                organization = organization,
                utilRepository = utilRepository,
                user = user,
                pusherRepository = pusherRepository,
                customerRepository = customerRepository,
            )
        }
        // The Unit key starts collection once when the screen enters composition and cancels it
        // when the screen leaves.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach {
                when (it) {
                    is TicketsSummaryScreenModel.Events.Notification -> {
                        // When no notification host is provided, the null-safe call skips the
                        // notification and nothing is shown.
                        snackbarHostState?.showNotification(
                            title = it.title,
                            message = it.message,
                            type = it.type,
                        )
                    }

                    is TicketsSummaryScreenModel.Events.OnAddCheckIn -> {
                        navigator.push(
                            TicketsDeviceSelectionScreen(
                                ticket = it.ticket
                            )
                        )
                    }

                    // pop removes this summary first. Unless returnToPreviousScreen is true, the
                    // new top entry is then replaced by a fresh TicketsScreen. For example, stack
                    // [A, Selection, Summary] becomes [A, Selection] and then [A, TicketsScreen].
                    TicketsSummaryScreenModel.Events.OnBack -> {
                        navigator.pop()
                        if (!returnToPreviousScreen) {
                            navigator.replace(TicketsScreen())
                        }
                    }

                    is TicketsSummaryScreenModel.Events.OnDeviceConnection -> {
                        // The connection screen is always opened for the CHECK_INS feature with
                        // validateDeviceCheckedIn set to false. Only the ticket, check-in, test
                        // type and device type come from the event.
                        navigator.push(
                            TicketsDeviceConnectionScreen(
                                feature = CheckinFeatureTypes.CHECK_INS,
                                ticket = it.ticket,
                                checkIn = it.checkIn,
                                testType = it.testType,
                                deviceType = it.deviceType,
                                validateDeviceCheckedIn = false,
                            )
                        )
                    }

                    is TicketsSummaryScreenModel.Events.OnViewTests -> {
                        // The three view events open the same preview screen. This one passes no
                        // initialTest and hides the check-in form.
                        navigator.push(
                            TicketsDeviceTestPreviewScreen(
                                ticket = it.ticket,
                                checkIn = it.checkIn,
                                showCheckinForm = false,
                            )
                        )
                    }
                    is TicketsSummaryScreenModel.Events.OnViewTest -> {
                        // Passing initialTest selects the event's test on opening. The form stays
                        // hidden.
                        navigator.push(
                            TicketsDeviceTestPreviewScreen(
                                ticket = it.ticket,
                                checkIn = it.checkIn,
                                initialTest = it.test,
                                showCheckinForm = false,
                            )
                        )
                    }
                    is TicketsSummaryScreenModel.Events.OnViewCheckinForm -> {
                        // showCheckinForm = true opens the check-in form instead of a test list.
                        navigator.push(
                            TicketsDeviceTestPreviewScreen(
                                ticket = it.ticket,
                                checkIn = it.checkIn,
                                showCheckinForm = true,
                            )
                        )
                    }
                    is TicketsSummaryScreenModel.Events.OnUpdateStore -> {
                        // The store carried by the event is applied through the updater taken from
                        // localUpdateStore.
                        updateStore(it.store)
                    }
                }
            }.collect()
        }
        // The UI reads its state from the same model whose events are collected above.
        TicketsSummaryComposable(
            screenModel = screenModel
        )
    }

}
