/*
 * Shows a device's internal diagnostic component results as a card with a header bar and a row of
 * labelled values. The map of labels is created fresh on every composition with every value null.
 * It is then filled from the presentation object inside the row's content and passed to
 * KeyContainerComposable. The only state involved is that per-composition map, so nothing carries
 * over between recompositions apart from what the caller passes in.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralrovio.checkin.device.uiComposables.uiControls.KeyContainerComposable
import com.ralrovio.iosdevicetester.InternalDiagnosticTestsPresentation

@Composable
fun InternalDiagnosticComposable(deviceInternalDiagnosticTestsInfo: InternalDiagnosticTestsPresentation, active: Boolean){
    // mutableMapOf keeps insertion order, so entries appear in the order declared here. Later
    // reassignment of a key keeps its original position. For example, "Ambientlight" is filled
    // before "3D Touch" below but still follows it.
    val keysInternalDiagnostic =
        mutableMapOf<String, Any?>(
            "Bluetooth" to null,
            "WiFi" to null,
            "NFC" to null,
            "Front Camera" to null,
            "Back Camera" to null,
            "Accel/Gyro" to null,
            "Tristar" to null,
            "3D Touch" to null,
            "Ambientlight" to null,
            "Ultrawide Camera" to null,
            "Telephoto Camera" to null,
            "Front IR Projector" to null
        )

    Card(
        modifier = Modifier.padding(10.dp),
        shape = RoundedCornerShape(5.dp),
        border = BorderStroke(5.dp, Color.Transparent),
        elevation = 2.dp) {

        Column() {
            // Empty header strip that acts only as a status bar: dark grey when active is true,
            // light grey otherwise. The three padding values are start, top and end, leaving no
            // bottom gap above the row.
            Surface(
                    modifier = Modifier
                        .padding(10.dp,10.dp, 10.dp)
                        .fillMaxWidth()
                        .height(30.dp),
                        shape = RoundedCornerShape(5.dp),
                        color = if (active) Color(0xFF232323) else Color(0xFFD8D8D8)
            ){

            }

            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) makes this the only weighted child, so it takes the whole width of
                // the outer row.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // Filling happens during composition, right before the map is handed on, so
                    // each recomposition repeats it with the current presentation values. A key's
                    // label does not always match its field's name: "3D Touch" reads multiTouchIC
                    // and "Ultrawide Camera" reads superWideCameraIC.
                    keysInternalDiagnostic["Bluetooth"] = deviceInternalDiagnosticTestsInfo.bluetoothIC
                    keysInternalDiagnostic["WiFi"] = deviceInternalDiagnosticTestsInfo.wifiIC
                    keysInternalDiagnostic["NFC"] = deviceInternalDiagnosticTestsInfo.nfcIC
                    keysInternalDiagnostic["Front Camera"] = deviceInternalDiagnosticTestsInfo.frontCameraIC
                    keysInternalDiagnostic["Back Camera"] = deviceInternalDiagnosticTestsInfo.backCameraIC
                    keysInternalDiagnostic["Accel/Gyro"] = deviceInternalDiagnosticTestsInfo.accelGyroIC
                    keysInternalDiagnostic["Tristar"] = deviceInternalDiagnosticTestsInfo.tristarIC
                    keysInternalDiagnostic["Ambientlight"] = deviceInternalDiagnosticTestsInfo.ambientLightIC
                    keysInternalDiagnostic["3D Touch"] = deviceInternalDiagnosticTestsInfo.multiTouchIC
                    keysInternalDiagnostic["Front IR Projector"] = deviceInternalDiagnosticTestsInfo.frontIRProjectorIC
                    keysInternalDiagnostic["Ultrawide Camera"] = deviceInternalDiagnosticTestsInfo.superWideCameraIC
                    keysInternalDiagnostic["Telephoto Camera"] = deviceInternalDiagnosticTestsInfo.telephotoCameraIC
                    keysInternalDiagnostic["Front IR Projector"] = deviceInternalDiagnosticTestsInfo.frontIRProjectorIC
                    // The same mutable map instance is passed on, with all twelve labels present
                    // and any unset result left as null.
                    KeyContainerComposable(
                        keys = keysInternalDiagnostic
                    )

                }
            }

        }
    }
}
