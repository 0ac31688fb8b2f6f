/*
 * Hosts the financials flow in a nested navigator that starts at FinancialsDashboardScreen. A
 * single NotificationHostState is provided to those screens through
 * TicketsReportsDashboard.Notification. The same host receives the notification events that
 * FinancialsScreenModel emits on its eventsFlow. The host is drawn above the navigator's screens.
 */
package com.ralrovio.checkin.checkIn.financials

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.Navigator
import com.ralrovio.checkin.base.AdCentralScreenTransition
import com.ralrovio.checkin.base.TicketsReportsDashboard
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import com.ralrovio.checkin.base.withLocalPop
import com.ralrovio.checkin.checkIn.financials.dashboard.FinancialsDashboardScreen
import com.ralrovio.checkin.keyvalue.CompositionLocalProvider
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * Root of the financials module (opened from the dashboard): a navigator starting at the financial
 * reports, with one notification host its screens reach through [TicketsReportsDashboard.Notification].
 */
class FinancialsScreen : Screen {
    /**
     * uniqueScreenKey gives each instance its own key, so two FinancialsScreen instances keep
     * separate state.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        // rememberScreenModel keeps the model for this screen's lifetime, not just for one
        // composition.
        val screenModel = rememberScreenModel { FinancialsScreenModel() }
        // Remembered once, so the provider below and the event collector share the same host.
        val notification = remember { NotificationHostState() }
        CompositionLocalProvider(TicketsReportsDashboard.Notification, notification) {
            Navigator(FinancialsDashboardScreen()) { navigator ->
                Box(Modifier, contentAlignment = Alignment.TopStart) {
                    withLocalPop(navigator) {
                        AdCentralScreenTransition(navigator) { screen -> screen.Content() }
                    }
                    // Drawn after the screens, so it sits on top of them.
                    NotificationUI(
                        hostState = notification,
                        modifier = Modifier.align(Alignment.TopEnd).padding(top = 100.dp, end = 26.dp)
                    )
                }
            }
        }
        // Starts once while Content is composed and is cancelled when it leaves; collect()
        // suspends for that whole time.
        LaunchedEffect(Unit) {
            screenModel.eventsFlow.onEach {
                // Notification is the only event case handled, and it forwards title, message and
                // type to the shared host.
                when (it) {
                    is FinancialsScreenModel.Events.Notification ->
                        notification.showNotification(it.title, it.message, it.type)
                }
            }.collect()
        }
    }
}
