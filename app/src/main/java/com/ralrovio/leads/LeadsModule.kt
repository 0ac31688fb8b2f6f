package com.ralrovio.leads

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.ralrovio.checkin.base.AdCentralScreenTransition
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import com.ralrovio.checkin.base.withLocalPop

/**
 * Root of a leads module (opened from the dashboard): a navigator starting at the [view]'s lead
 * list, with one notification host its screens reach through [LocalLeadsNotification].
 */
@Composable
internal fun LeadsModule(view: LeadsView) {
    val notification = remember { NotificationHostState() }
    CompositionLocalProvider(LocalLeadsNotification provides notification) {
        Navigator(LeadsListScreen(view)) { navigator ->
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
