/*
 * Shows a device's parts-verification results as a card: a fixed-height header bar titled "Parts
 * Verification", with a row of part values beneath it. On each call, a map of five part labels is
 * built, filled from the matching fields of the presentation object, and handed whole to
 * KeyContainerComposable. The active flag changes only the header's background colour.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.device.uiComposables.uiControls.KeyContainerComposable
import com.ralrovio.iosdevicetester.PartsVerificationInfoPresentation

@Composable
fun PartsVerificationComposable(devicePartsVerificationInfo: PartsVerificationInfoPresentation, active: Boolean) {
    // mutableMapOf keeps insertion order, and later assignments to existing keys keep their place.
    // So the map always iterates as Front Camera, Back Camera, Battery, Screen, Fingerprint, even
    // though Back Camera is assigned first below. The map is not remembered, so each recomposition
    // builds a new one starting with all null values.
    val keysPartsVerification = mutableMapOf<String, Any?>(
        "Front Camera" to null,
        "Back Camera" to null,
        "Battery" to null,
        "Screen" to null,
        "Fingerprint" to null,
    )
    Card(
        modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 10.dp),
        shape = RoundedCornerShape(10.dp),
        backgroundColor = Color(0xFFFFFFFF),
        border = BorderStroke(5.dp, Color.Transparent),
        elevation = 10.dp
    ) {
        Column() {
            // The header's colour depends on active, but its title text is white in both states.
            Surface(
                modifier = Modifier
                    .padding(start = 10.dp, top = 10.dp, end = 10.dp)
                    .fillMaxWidth()
                    .height(30.dp),
                shape = RoundedCornerShape(5.dp),
                color = if (active) Color(0xFF232323) else Color(0xFFD8D8D8)
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = "Parts Verification", color = Color.White)
                }
            }
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // The values are copied here, inside the Row content lambda, so each time that
                // content composes it reads the current fields. A field that is null stays null in
                // the map.
                keysPartsVerification["Back Camera"] =
                    devicePartsVerificationInfo.backCamera
                keysPartsVerification["Front Camera"] =
                    devicePartsVerificationInfo.frontCamera
                keysPartsVerification["Battery"] =
                    devicePartsVerificationInfo.battery
                keysPartsVerification["Screen"] =
                    devicePartsVerificationInfo.screen
                keysPartsVerification["Fingerprint"] =
                    devicePartsVerificationInfo.fingerPrint
                // The map is passed in its mutable form, with every value typed Any?.
                KeyContainerComposable(keysPartsVerification)
            }
        }
    }
}
