/*
 * Hosts a nested navigator whose stack begins at the expenses dashboard. One notification host is
 * remembered per composition and provided under the Notification key around the navigator, so
 * every screen pushed inside it shares that host. The notification UI sits in the same Box after
 * the screen transition, so it draws above the screens.
 */
package com.ralrovio.checkin.checkIn.expenses

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.Navigator
import com.ralrovio.checkin.base.AdCentralScreenTransition
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import com.ralrovio.checkin.base.withLocalPop
import com.ralrovio.checkin.checkIn.expenses.dashboard.ExpensesDashboardScreen
import com.ralrovio.checkin.keyvalue.CompositionLocalKey
import com.ralrovio.checkin.keyvalue.CompositionLocalProvider

/**
 * Root of the expenses module (opened from the dashboard): a navigator starting at the expenses
 * dashboard, with one notification host its screens reach through [Notification].
 */
class ExpensesScreen : Screen {
    /**
     * uniqueScreenKey gives each instance its own key, so two ExpensesScreen instances are never
     * treated as the same screen.
     */
    override val key = uniqueScreenKey

    object Notification : CompositionLocalKey<NotificationHostState>

    @Composable
    override fun Content() {
        /**
         * remember keeps the same host across recompositions, so queued notifications are not
         * replaced by a fresh host.
         */
        val notification = remember { NotificationHostState() }
        CompositionLocalProvider(Notification, notification) {
            Navigator(ExpensesDashboardScreen()) { navigator ->
                Box(Modifier, contentAlignment = Alignment.TopStart) {
                    withLocalPop(navigator) {
                        AdCentralScreenTransition(navigator) { screen -> screen.Content() }
                    }
                    // Declared after the transition content, so it draws on top, 100dp down from
                    // the top edge and 26dp in from the right.
                    NotificationUI(
                        hostState = notification,
                        modifier = Modifier.align(Alignment.TopEnd).padding(top = 100.dp, end = 26.dp)
                    )
                }
            }
        }
    }
}
