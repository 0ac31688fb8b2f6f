/*
 * Lays out the screen shown after a diagnostic run as three stacked sections: a header, a ticket
 * filled from the summary state, and a footer. The caller decides what a retry does.
 */
package com.ralrovio.checkin.device.uiComposables.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ralrovio.checkin.device.diagnostic.DeviceDiagnosticComponent
import com.ralrovio.checkin.device.uiComposables.layouts.TopLayoutComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.FooterComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.TicketComposable

@Composable
fun FinishedScreenComposable(summaryState: DeviceDiagnosticComponent.StateSummary,
                             storeName: String,
                             userName: String,
                             isBetaAccess: Boolean,
                             onRetryTest: () -> Unit = {},
                             mode: Int
) {
    Column {
        // The weights 1.3, 7.7 and 0.8 sum to 9.8, so the header gets about 13% of the height, the
        // ticket about 79% and the footer about 8%.
        Column(modifier = Modifier.weight(1.3f)) {
            // The status area shows empty text, no connected device and zero progress; only the
            // store, user, beta flag and mode come from the caller.
            TopLayoutComposable(showStatus = true,
                statusText = "",
                deviceConnected = false,
                progress = 0,
                storeName = storeName,
                userName = userName,
                isBetaAccess = isBetaAccess,
                mode = mode)
        }
        Column(modifier = Modifier
            .weight(7.7f)
            .background(Color.White)) {
            // Each ticket field comes straight from summaryState, and retry defaults to doing
            // nothing.
            TicketComposable(deviceName = summaryState.deviceName,
                deepIMEI = summaryState.imei,
                color = summaryState.deviceColor,
                serie = summaryState.deviceModel,
                incidences = summaryState.deviceProblems,
                warnings = summaryState.deviceWarnings,
                score = summaryState.testingScore,
                onRetryTest = { onRetryTest() })
        }
        Column(modifier = Modifier.weight(0.8f)) {
            FooterComposable()
        }
    }
}
