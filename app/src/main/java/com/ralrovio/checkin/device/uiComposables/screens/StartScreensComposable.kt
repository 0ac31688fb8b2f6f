/*
 * Two full-screen layouts share the same three-band structure: a header, a white body and a
 * footer, stacked with weights 1.3, 7.7 and 0.8. They differ only in the header's status text and
 * deviceConnected flag and in the body content. Progress is fixed at 0 in both, and store, user,
 * beta flag and mode pass straight through to the header.
 */
package com.ralrovio.checkin.device.uiComposables.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ralrovio.checkin.device.uiComposables.layouts.StartLayoutComposable
import com.ralrovio.checkin.device.uiComposables.layouts.TopLayoutComposable
import com.ralrovio.checkin.device.uiComposables.layouts.VerificationLayoutComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.FooterComposable
import com.ralrovio.iosdevicetester.IosDevicePairingInfo

/**
 * Waiting for a device: header, the empty start card and the footer, weighted like the other screens.
 */
@Composable
fun LoadingScreenComposable(storeName: String, fullName: String, isBetaAccess: Boolean, currentMode: Int) {
    Column {
        // The weights total 9.8, so the header gets about 13% of the height, the body about 79%
        // and the footer about 8%; for example, 980dp splits into 130, 770 and 80dp.
        Column(modifier = Modifier.weight(1.3f)) {
            TopLayoutComposable(showStatus = true, statusText = "Connect your device", deviceConnected = false,
                progress = 0, storeName = storeName, userName = fullName, isBetaAccess = isBetaAccess, mode = currentMode)
        }
        Column(modifier = Modifier.weight(7.7f).background(Color.White)) {
            StartLayoutComposable()
        }
        Column(modifier = Modifier.weight(0.8f)) {
            FooterComposable()
        }
    }
}

/**
 * A device is connected and being paired; the body shows a spinner once the device reports paired.
 */
@Composable
fun VerificationScreenComposable(storeName: String, fullName: String, isBetaAccess: Boolean,
                                 pairingInfo: IosDevicePairingInfo?, currentMode: Int) {
    Column {
        // These weights match LoadingScreenComposable, so the bands stay in place when the screen
        // switches from waiting to verifying.
        Column(modifier = Modifier.weight(1.3f)) {
            TopLayoutComposable(showStatus = true, statusText = "Verifying your device", deviceConnected = true,
                progress = 0, storeName = storeName, userName = fullName, isBetaAccess = isBetaAccess, mode = currentMode)
        }
        Column(modifier = Modifier.weight(7.7f).background(Color.White)) {
            // A null pairingInfo passes null here rather than false, so the body receives
            // "unknown" as distinct from "not paired".
            VerificationLayoutComposable(pairingInfo?.isPaired)
        }
        Column(modifier = Modifier.weight(0.8f)) {
            FooterComposable()
        }
    }
}
