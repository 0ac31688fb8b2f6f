/*
 * Hosts the inventory module as one screen that owns a single NotificationHostState and runs its
 * own navigator starting at InventoryTableScreen. Child screens are drawn through the transition
 * wrapper inside withLocalPop. Any of them can read the same notification host through the
 * Notification key. Whatever notification the host currently holds is drawn over them at the
 * top-end corner and dismissed by a timed effect.
 */
package com.ralrovio.checkin.inventory

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.Navigator
import com.ralrovio.checkin.base.AdCentralScreenTransition
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationItem
import com.ralrovio.checkin.base.withLocalPop
import com.ralrovio.checkin.inventory.table.InventoryTableScreen
import com.ralrovio.checkin.keyvalue.CompositionLocalKey
import com.ralrovio.checkin.keyvalue.CompositionLocalProvider
import kotlinx.coroutines.delay

/**
 * Root of the inventory module (opened from the dashboard): a navigator starting at the inventory
 * table, with one notification host that its screens reach through [Notification].
 */
class InventoryScreen : Screen {
    /**
     * uniqueScreenKey gives each instance its own key, so two InventoryScreen instances on one
     * stack do not share saved screen state.
     */
    override val key = uniqueScreenKey

    object Notification : CompositionLocalKey<NotificationHostState>

    @Composable
    override fun Content() {
        /**
         * The host is remembered so it survives recomposition. A fresh one on each pass would lose
         * the notification being shown, and the screens below would end up holding a different
         * host than the overlay reads.
         */
        val notification = remember { NotificationHostState() }
        CompositionLocalProvider(Notification, notification) {
            Navigator(InventoryTableScreen()) { navigator ->
                Box(Modifier, contentAlignment = Alignment.TopStart) {
                    withLocalPop(navigator) {
                        AdCentralScreenTransition(navigator) { screen -> screen.Content() }
                    }
                    // Drawn after the screens, so it sits on top; each notification closes after 4 s.
                    notification.currentNotificationData?.let { data ->
                        Box(Modifier.align(Alignment.TopEnd).padding(top = 100.dp, end = 26.dp)) {
                            NotificationItem(data)
                        }
                        // The effect is keyed on data, so a new notification restarts the 4 s
                        // timer. If the data leaves composition before then, the effect's
                        // coroutine is cancelled and dismiss is not called for it.
                        LaunchedEffect(data) {
                            delay(4000)
                            data.dismiss()
                        }
                    }
                }
            }
        }
    }
}
