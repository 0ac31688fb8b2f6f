package com.ralrovio.checkin.customer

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
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.ralrovio.checkin.base.AdCentralScreenTransition
import com.ralrovio.checkin.base.TicketsDashboard
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import com.ralrovio.checkin.base.withLocalPop
import com.ralrovio.checkin.keyvalue.CompositionLocalKey
import com.ralrovio.checkin.keyvalue.CompositionLocalProvider
import com.ralrovio.checkin.keyvalue.compositionLocalValueOrNull

/**
 * Root of the customers module (opened from the dashboard): a navigator starting at the customer
 * list, with one notification host that its screens reach through [Notification].
 */
class CustomerDashboardScreen : Screen {
    override val key = uniqueScreenKey

    object Notification : CompositionLocalKey<NotificationHostState>

    @Composable
    override fun Content() {
        val notification = remember { NotificationHostState() }
        CompositionLocalProvider(Notification, notification) {
            Navigator(CustomersListScreen(CheckinFeatureTypes.CUSTOMERS)) { navigator ->
                Box(Modifier, contentAlignment = Alignment.TopStart) {
                    withLocalPop(navigator) {
                        AdCentralScreenTransition(navigator) { screen -> screen.Content() }
                    }
                    // Drawn after the screens, so it sits on top of them.
                    NotificationUI(notification, Modifier.align(Alignment.TopEnd).padding(top = 100.dp, end = 26.dp))
                }
            }
        }
    }
}

/** The notification host of the module the customer screens run in (customers or check-ins). */
@Composable
internal fun customerNotificationHost(): NotificationHostState? =
    compositionLocalValueOrNull(CustomerDashboardScreen.Notification)
        ?: compositionLocalValueOrNull(TicketsDashboard.Notification)
