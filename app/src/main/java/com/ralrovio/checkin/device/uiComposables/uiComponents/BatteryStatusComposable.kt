/*
 * Shows one device's battery readings in a card: a plain header bar whose shade follows `active`,
 * then a row of labelled values passed to `KeyContainerComposable`. The label map is rebuilt on
 * every recomposition from `deviceBatteryUpdaterInfo`. One remembered flag chooses Celsius or
 * Fahrenheit, and the click callback flips it.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.device.uiComposables.uiControls.KeyContainerComposable
import com.ralrovio.iosdevicetester.BatteryInfoPresentation

@Composable
fun BatteryStatusComposable(
    deviceBatteryUpdaterInfo: BatteryInfoPresentation,
    active: Boolean
) {

    // The map is not remembered, so a fresh one is built on each recomposition. `mutableMapOf`
    // keeps insertion order, and later `put` calls on existing keys keep their slots, so iteration
    // follows the order listed here.
    val keysBatteryInfo = mutableMapOf<String, Any?>(
        "Battery Level" to null,
        "Charging" to null,
        "Charge Cycles" to null,
        "Temperature" to null,
        "Battery Health" to null
    )

    // `remember` keeps the unit choice across recompositions; it starts false, so Celsius shows
    // first.
    var showFarenheitDegrees by remember { mutableStateOf(false) }

    Card(
        modifier = Modifier
            .padding(
                start = 10.dp, top = 10.dp, end = 10.dp, bottom = 10.dp
            ), shape = RoundedCornerShape(5.dp),
        border = BorderStroke(5.dp, Color.Transparent), elevation = 2.dp
    ) {
        Column {
            // This empty Surface is a 30dp header strip, dark grey when `active` and light grey
            // otherwise.
            Surface(
                modifier = Modifier
                    .padding(start = 10.dp, top = 10.dp, end = 10.dp)
                    .fillMaxWidth()
                    .height(30.dp), shape = RoundedCornerShape(5.dp),
                color = if (active) Color(0xFF232323) else Color(
                    0XFFD8D8D8
                )
            ) {

            }
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                keysBatteryInfo.put("Battery Level", deviceBatteryUpdaterInfo.batteryLevel)
                keysBatteryInfo.put("Charging", deviceBatteryUpdaterInfo.chargeMode)
                // Only `chargeTimes` is turned into a String; the other values go in as they are.
                keysBatteryInfo.put("Charge Cycles", deviceBatteryUpdaterInfo.chargeTimes.toString())
                keysBatteryInfo.put("Battery Health", deviceBatteryUpdaterInfo.batteryHealth)
                // Reading the flag here means a toggle recomposes this block, which refills
                // "Temperature" with the other unit's value.
                if (showFarenheitDegrees) {
                    keysBatteryInfo.put("Temperature", deviceBatteryUpdaterInfo.temperatureF)
                } else {
                    keysBatteryInfo.put("Temperature", deviceBatteryUpdaterInfo.temperatureC)
                }

                // Tapping the temperature entry toggles between Celsius and Fahrenheit
                KeyContainerComposable(keysBatteryInfo, onClick = { key ->
                    if (key == "Temperature") {
                        // Clicks on any other key leave the state unchanged.
                        showFarenheitDegrees = !showFarenheitDegrees
                    }
                })
            }
        }
    }

}
