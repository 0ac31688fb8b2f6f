/*
 * Hosts the tickets area. It builds a TicketsScreenModel from repositories taken from composition
 * locals, hands the model's selected-ticket and customer flows and one shared notification host to
 * child screens through composition locals, and runs a nested navigator that starts at the tickets
 * dashboard. Events from the screen model are shown as notifications. Each customer emitted while
 * a known ticket is selected is saved to that ticket, and a summary screen for the ticket is then
 * pushed.
 */
package com.ralrovio.checkin.checkIn.tickets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.ralrovio.checkin.base.AdCentralScreenTransition
import com.ralrovio.checkin.base.CustomersList
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.TicketsReportsDashboard
import com.ralrovio.checkin.base.TradeInsDashboard
import com.ralrovio.checkin.base.LocalStore as localStore
import com.ralrovio.checkin.base.LocalUser as localUser
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import com.ralrovio.checkin.base.withLocalPop
import com.ralrovio.checkin.checkIn.LocalCheckInRepository as localCheckInRepository
import com.ralrovio.checkin.checkIn.tickets.dashboard.TicketsDashboardScreen
import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryScreen
import com.ralrovio.checkin.customer.localCustomerRepository
import com.ralrovio.checkin.keyvalue.CompositionLocalKey
import com.ralrovio.checkin.keyvalue.CompositionLocalProvider

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class TicketsScreen : Screen {
    override val key = uniqueScreenKey

    /**
     * Key under which the screen model's own selected-ticket flow is provided, so child screens
     * read and write the same flow the model holds.
     */
    object SelectedTicket : CompositionLocalKey<MutableStateFlow<String?>>

    @Composable
    override fun Content() {
        /**
         * Voyager's currentOrThrow throws if no user or store has been provided above this screen.
         */
        val user = localUser.currentOrThrow
        val store = localStore.currentOrThrow

        val checkinRepository = localCheckInRepository.current
        val customerRepository = localCustomerRepository.current

        /**
         * The model survives recomposition, so the repositories are captured only when it is first
         * created.
         */
        val screenModel = rememberScreenModel {
            TicketsScreenModel(
                checkinsRepository = checkinRepository,
                customerRepository = customerRepository
            )
        }
        /**
         * A single host is registered under all three dashboard notification keys below and drawn
         * by NotificationUI, so notifications from any dashboard appear in one place.
         */
        val notification = remember { NotificationHostState() }
        /**
         * Collected as state so the ticket overlay recomposes whenever the selection changes.
         */
        val ticketUuid by screenModel.selectedTicket.collectAsState()

        CompositionLocalProvider({
            add(SelectedTicket, screenModel.selectedTicket)
            add(CustomersList.CustomerListener, screenModel.customersFlow)
            add(TicketsDashboard.Notification, notification)
            add(TradeInsDashboard.Notification, notification)
            add(TicketsReportsDashboard.Notification, notification)
        }) {
            Navigator(TicketsDashboardScreen()) { navigator ->
                Box(Modifier, contentAlignment = Alignment.TopStart) {
                    withLocalPop(navigator) {
                        AdCentralScreenTransition(navigator) { screen ->
                            Box {
                                screen.Content()
                                // The ticket and user overlay is drawn only over screens that
                                // implement CustomerModule. With no ticket selected, it gets an
                                // empty string.
                                if (screen is CustomersList.CustomerModule) {
                                    TicketIdAndUser(
                                        modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .padding(top = 60.dp, end = 42.dp),
                                        ticket = ticketUuid.orEmpty()
                                    )
                                }
                            }
                        }
                    }

                    // Placed after the navigator inside the Box, so it draws on top of the current
                    // screen.
                    NotificationUI(
                        hostState = notification,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 100.dp, end = 26.dp)
                    )
                }

                // Keyed on Unit, so it starts once for this composition. Collection suspends until
                // the effect leaves the composition.
                LaunchedEffect(Unit) {
                    screenModel.eventsFlow.onEach {
                        when (it) {
                            is TicketsScreenModel.Events.Notification ->
                                notification.showNotification(it.title, it.message, it.type)
                        }
                    }.collect()
                }

                // Restarts collection if the flow or the navigator instance changes.
                LaunchedEffect(screenModel.customersFlow, navigator) {
                    screenModel.customersFlow.onEach { customer ->
                        val ticketUuid = screenModel.selectedTicket.value ?: return@onEach
                        // An emission is dropped when no ticket is selected or the repository
                        // finds no ticket for the uuid.
                        val ticket = checkinRepository.getTicketByUuid(ticketUuid) ?: return@onEach
                        // A null customer skips the update but still navigates. The summary then
                        // gets customerId 0 and a null customer.
                        customer?.run {
                            screenModel.updateCustomerId(user.id, store.id, ticketUuid, id)
                        }
                        navigator.push(TicketsSummaryScreen(ticket.copy(customerId = customer?.id ?: 0, customer = customer)))
                    }.collect()
                }
            }
        }
    }
}
