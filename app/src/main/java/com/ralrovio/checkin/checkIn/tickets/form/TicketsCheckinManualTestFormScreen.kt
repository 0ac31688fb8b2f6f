/*
 * Shows a manual test form for one ticket of a check-in as a Voyager screen. The screen model is
 * built from composition-local user, store and repositories plus the ticket and check-in passed
 * in, and it drives the form. A launched effect collects the model's events while the screen is
 * composed: notifications go to the dashboard snackbar host, and a back event resets navigation to
 * a summary of the ticket the event carries.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.base.LocalPop
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.LocalUtilRepository
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.checkIn.tickets.form.TicketsCheckinManualTestFormScreenModel.Events
import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryScreen
import com.ralrovio.checkin.keyvalue.compositionLocalValue

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class TicketsCheckinManualTestFormScreen(
    private val ticket: CheckInTicket,
    private val checkIn: CheckIn
) : Screen {
    /**
     * A unique key per instance keeps each form screen's remembered model separate.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val user = LocalUser.currentOrThrow
        val store = LocalStore.currentOrThrow
        val checkInRepo = LocalCheckInRepository.current
        val utilRepository = LocalUtilRepository.current
        val snackbarHostState = compositionLocalValue(TicketsDashboard.Notification)
        // The factory runs once per screen key, so later recompositions reuse the model built from
        // the first values read.
        val screenModel = rememberScreenModel {
            TicketsCheckinManualTestFormScreenModel(
                user,
                store,
                checkIn,
                ticket,
                checkInRepo,
                utilRepository
            )
        }

        // The Unit key starts collection once and cancels it when Content leaves composition.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach {
                when (it) {
                    is Events.Notification -> {
                        // With no snackbar host provided, the safe call drops the notification.
                        snackbarHostState?.showNotification(it.title, it.message, it.type)
                    }
                    is Events.OnBack -> {
                        // The stack is cut back to its root and a summary pushed, then that top
                        // entry is replaced by a new summary instance, leaving root followed by
                        // summary.
                        navigator.popUntilRoot()
                        navigator.push(TicketsSummaryScreen(it.ticket))
                        navigator.replace(TicketsSummaryScreen(it.ticket))
                    }
                }
            }.collect()
        }

        TicketsCheckinManualTestFormComposable(screenModel, LocalPop.currentOrThrow)
    }
}
