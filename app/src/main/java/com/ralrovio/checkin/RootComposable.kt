/*
 * Draws the root screen stack from the model's child stack, an optional server selection overlay
 * and a notification host, all in one full-size box. It recomposes whenever the model's state
 * value changes.
 */
package com.ralrovio.checkin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.arkivanov.decompose.extensions.compose.jetbrains.stack.Children
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.NotificationHandler
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI

/**
 * The active root screen, the server selection (on the login screen only) and the root's notifications.
 */
@Composable
fun RootComposable(model: RootComponent.Model) {
    val state by model.state.subscribeAsState()
    // Remembered so the same host outlives the recompositions caused by new state values.
    val notificationHostState = remember { NotificationHostState() }
    NotificationHandler(notificationHostState, state.notification, model::initializeNotification)

    Box(modifier = Modifier.fillMaxSize()) {
        // Later Box children draw on top, so the server selection and the notifications cover the
        // active screen.
        Children(model.child, content = `ComposableSingletons$RootComposableKt`.`lambda$-1123508072`)
        if (state.showServerSelection) {
            model.SelectServerComposable()
        }
        // Pinned 16 dp below the top edge, centred.
        NotificationUI(hostState = notificationHostState, modifier = Modifier.align(Alignment.TopCenter).padding(top = 16.dp))
    }
}
