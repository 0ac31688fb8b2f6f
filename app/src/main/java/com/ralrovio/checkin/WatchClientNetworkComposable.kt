/*
 * Shows an alert whenever the service client's networkError flow emits, and keeps it up until the
 * user dismisses it.
 */
package com.ralrovio.checkin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.ralrovio.checkin.base.uiControls.AlertComposable
import com.ralrovio.checkin.client.CheckInServiceClient

@Composable
fun WatchClientNetworkComposable(
    serviceClient: CheckInServiceClient
) {
    // Held in remember so the flag survives recomposition; it stays true until the secondary
    // action resets it.
    var showAlert by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // Keyed on Unit, so one collector runs for as long as this composable is shown. Repeat
        // errors only set the flag again.
        serviceClient.networkError.collect {
            showAlert = true
        }
    }

    if (showAlert) {
        AlertComposable(
            icon = "icons/warning_purple.svg",
            title = "Network Error",
            message = "There was a networking error. \nCheck your internet and try again",
            secondaryText = "",
            primaryButtonText = "Got it",
            primaryButtonAction = {},
            secondaryButtonAction = { showAlert = false },
            false
        )
    }
}
