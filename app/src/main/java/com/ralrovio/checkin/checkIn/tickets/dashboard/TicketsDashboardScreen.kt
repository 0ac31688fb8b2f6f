/*
 * Shows the tickets dashboard screen. It builds its screen model from the composition locals and
 * turns the model's events into navigation, snackbar notifications and store updates. The
 * dashboard UI itself is drawn by TicketsDashboardComposable.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.ralrovio.checkin.base.CustomersList
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUpdateStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.push
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.checkIn.tickets.TicketsScreen
import com.ralrovio.checkin.checkIn.tickets.dashboard.TicketsDashboardScreenModel.Events
import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryScreen
import com.ralrovio.checkin.checkIn.financials.dashboard.FinancialsDashboardScreen
import com.ralrovio.checkin.base.LocalOrganizationRepository
import com.ralrovio.checkin.base.LocalPusherRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

internal const val TAB_TICKETS = 1

internal const val TAB_DEVICES = 2

internal const val TAB_SALES = 3

class TicketsDashboardScreen : Screen {
    /**
     * A unique key per instance gives every pushed copy of this screen its own screen model.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        // currentOrThrow fails if the user, store, navigator or store updater is not provided.
        val user = LocalUser.currentOrThrow
        val store = LocalStore.currentOrThrow
        val checkinRepository = LocalCheckInRepository.current
        val organizationRepository = LocalOrganizationRepository.current
        val navigator = LocalNavigator.currentOrThrow
        // These two values may be absent, so the handlers below use safe calls on them.
        val snackbarHostState = compositionLocalValue(TicketsDashboard.Notification)
        val selectedTicket = compositionLocalValue(TicketsScreen.SelectedTicket)
        val updateStore = LocalUpdateStore.currentOrThrow
        val pusherRepository = LocalPusherRepository.current
        // The model is created once per screen key and kept across recompositions, so it holds the
        // user and store captured on first composition.
        val screenModel = rememberScreenModel {
            TicketsDashboardScreenModel(
                user,
                store,
                checkinRepository,
                organizationRepository,
                pusherRepository
            )
        }

        // Route screen model events to navigation, notifications and store updates
        LaunchedEffect(Unit) {
            // Events are handled only while this effect is active, and collection stops when the
            // screen leaves composition.
            screenModel.eventsFlow.onEach {
                when (it) {
                    is Events.OnNewTicket -> {
                        // Stores the new ticket's uuid in the shared selection before opening the
                        // check-in customers list. Without a selection holder, the list opens
                        // anyway.
                        selectedTicket?.value = it.ticket.uuid
                        navigator.push(
                            CustomersList(CheckinFeatureTypes.CHECK_INS)
                        )
                    }
                    is Events.OnOpenTicket -> {
                        navigator.push(TicketsSummaryScreen(it.ticket))
                    }
                    Events.OnTicketsArchived -> {
                        navigator.push(TicketsArchivedDashboardScreen())
                    }
                    Events.OnReports -> {
                        navigator.push(FinancialsDashboardScreen())
                    }
                    is Events.Notification -> {
                        // The notification is dropped when no snackbar host is provided.
                        snackbarHostState?.showNotification(it.title, it.message, it.type)
                    }
                    is Events.OnUpdateStore -> {
                        // Hands the changed store to the app-level updater from LocalUpdateStore.
                        updateStore.invoke(it.store)
                    }
                }
            }.collect()
        }
        TicketsDashboardComposable(screenModel)
    }
}
