package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import kotlinx.coroutines.delay

/**
 * Shows each new [notification] through [hostState]; once it is dismissed (or its action taken,
 * which also runs the notification's action) [onClear] lets the owner drop it from its state.
 */
@Composable
fun NotificationHandler(hostState: NotificationHostState, notification: Notification?, onClear: () -> Unit) {
    LaunchedEffect(notification) {
        if (notification == null) return@LaunchedEffect
        val result = hostState.showNotification(notification.title, notification.message, notification.type, notification.actionLabel)
        if (result == SnackbarResult.ActionPerformed) notification.action?.invoke()
        onClear()
    }
}

/** Draws the notification [hostState] holds, if any; it dismisses itself after five seconds. */
@Composable
fun NotificationUI(hostState: NotificationHostState, modifier: Modifier = Modifier) {
    val data = hostState.currentNotificationData ?: return
    LaunchedEffect(data) {
        delay(5000)
        data.dismiss()
    }
    Box(modifier = modifier) { NotificationItem(data) }
}

/** Outlined white button with grey text, the quiet partner of [ThemeButton]. */
@Composable
fun BorderButtonV2(
    name: String,
    buttonEnabled: Boolean = true,
    width: Dp = 150.dp,
    height: Dp = 44.dp,
    callback: () -> Unit,
) {
    OutlinedButton(
        onClick = callback, modifier = Modifier.size(width, height), enabled = buttonEnabled,
        shape = RoundedCornerShape(8.dp), border = BorderStroke(1.dp, Color(0xFFC1C1C1)),
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = Color.White)
    ) {
        Text(name, color = Color(0xFF434343), fontSize = 16.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.regular)
    }
}
