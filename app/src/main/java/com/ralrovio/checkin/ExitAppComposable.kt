/*
 * Shows a quit confirmation in its own dialog window while the shared exitAppRequested flag is
 * true. The main window's close request in main sets that flag instead of closing. Cancel and the
 * dialog's close button share one lambda that clears the flag, so the next composition drops the
 * dialog. Confirm only calls onExitApplication and leaves the flag set.
 */
package com.ralrovio.checkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.rememberDialogState
import com.ralrovio.checkin.base.util.Roboto

/**
 * Set when the main window is asked to close; the confirmation below then shows.
 */
internal val exitAppRequested = mutableStateOf(false)

/**
 * Asks whether to quit while [exitAppRequested] is set: Confirm runs [onExitApplication], Cancel or
 * closing the dialog keeps the program running.
 */
@Composable
fun ExitAppComposable(onExitApplication: () -> Unit) {
    // Returning before DialogWindow takes the dialog out of composition, which is what closes it
    // once the flag is cleared.
    if (!exitAppRequested.value) return
    // One lambda serves both the window's close request and the Cancel button, so the two always
    // behave the same.
    val cancel = { exitAppRequested.value = false }
    // Read inside the button below, so its content is not hoisted into ComposableSingletons$ExitAppComposableKt,
    // a name ComposableSingletonsExitAppComposable.kt already takes.
    val textColor = Color(0xFF434343)
    // The dialog state is remembered with a fixed 360 by 200 dp size and the window cannot be
    // resized, so the centred column below always lays out in that space.
    DialogWindow(
        onCloseRequest = cancel,
        state = rememberDialogState(size = DpSize(360.dp, 200.dp)),
        title = "Exit",
        resizable = false,
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = "Do you want to close the app?",
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular
            )
            Spacer(Modifier.height(24.dp))
            // Cancel sits left of Confirm, 16 dp apart, and both are 120 by 36 dp.
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                OutlinedButton(onClick = cancel, modifier = Modifier.size(120.dp, 36.dp), shape = RoundedCornerShape(8.dp)) {
                    Text("Cancel", color = textColor, fontSize = 12.sp, fontFamily = Roboto.regular)
                }
                // If onExitApplication returns without ending the program, the flag is still true
                // and the dialog stays open.
                Button(
                    onClick = onExitApplication,
                    modifier = Modifier.size(120.dp, 36.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF626FF5)),
                    content = `ComposableSingletons$ExitAppComposableKt`.`lambda$1253291858`
                )
            }
        }
    }
}
