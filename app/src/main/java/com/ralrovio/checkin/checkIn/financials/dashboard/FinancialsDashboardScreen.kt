/*
 * Shows a financials dashboard as a Voyager screen. It builds a TicketsReportsDashboardScreenModel
 * from the local store and check-in repository, then renders FinancialsDashboardComposable with
 * it. A coroutine listens to the model's events and turns them into notifications or a back
 * navigation.
 */
package com.ralrovio.checkin.checkIn.financials.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.ralrovio.checkin.base.TicketsReportsDashboard
import com.ralrovio.checkin.base.LocalStore as localStore
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.checkIn.LocalCheckInRepository as localCheckInRepository
import com.ralrovio.checkin.keyvalue.compositionLocalValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class FinancialsDashboardScreen : Screen {
    /**
     * Stored once per instance, so each FinancialsDashboardScreen keeps its own key, and the
     * screen model remembered below is tied to it.
     */
    override val key: ScreenKey = uniqueScreenKey

    @Composable
    override fun Content() {
        val store = localStore.currentOrThrow
        val checkinRepository = localCheckInRepository.current
        val snackbarHostState =
            compositionLocalValue<NotificationHostState>(TicketsReportsDashboard.Notification)
        val navigator = LocalNavigator.currentOrThrow
        // The factory runs only when no model is remembered yet for this screen, so later
        // recompositions reuse the store and repository captured the first time.
        val screenModel = rememberScreenModel<TicketsReportsDashboardScreenModel> {
            TicketsReportsDashboardScreenModel(store, checkinRepository)
        }
        // Keyed on Unit, so collection starts once when Content enters composition and is
        // cancelled when it leaves.
        LaunchedEffect(Unit) {
            screenModel
                .eventsFlow
                .onEach { event ->
                    when (event) {
                        is TicketsReportsDashboardScreenModel.Events.Notification -> {
                            // If the notification host lookup gives null, the event is dropped and
                            // nothing is shown.
                            snackbarHostState?.showNotification(
                                event.title,
                                event.message,
                                event.type
                            )
                        }

                        TicketsReportsDashboardScreenModel.Events.OnBack -> {
                            navigator.pop()
                        }
                    }
                }
                .collect()
        }
        FinancialsDashboardComposable(screenModel)
    }
}
