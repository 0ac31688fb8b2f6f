/*
 * Draws a diagnostics card with a header bar, whose colour shows whether the card is active, above
 * two side-by-side halves that each list six external hardware test results. Each half fills a map
 * from display label to result with the matching fields of the given presentation object, then
 * passes it to KeyContainerComposable to draw. The maps are plain locals and are not remembered,
 * so every recomposition rebuilds them from the current presentation values.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.device.uiComposables.uiControls.KeyContainerComposable
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation

@Composable
fun ExternalDiagnosticComposable(deviceExternalDiagnosticTestsInfo: ExternalDiagnosticTestsPresentation, active: Boolean){
    // Keys start as null only to fix their order. mutableMapOf keeps insertion order, and the
    // later assignments replace values without moving keys, so labels appear in this literal
    // order.
    var keysExternalDiagnosticLeft: MutableMap<String, Any?> = mutableMapOf("Ringer On" to null, "Ringer Off" to null,
        "Volume Up" to null , "Volume Down" to null, "Power Button" to null, "Touch Screen" to null)
    // Face ID comes before Touch ID here, so it shows second even though Touch ID is assigned
    // first below.
    var keysExternalDiagnosticRight: MutableMap<String, Any?> = mutableMapOf("Proximity Sensor" to null , "Face ID" to null,
        "Touch ID" to null, "Home Button" to null , "Audio Jack" to null , "Mic" to null)
    Card(shape = RoundedCornerShape(5.dp), elevation = 2.dp, border = BorderStroke(5.dp, Color.Transparent), modifier = Modifier.padding(10.dp)) {
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // The header is dark grey when active and light grey otherwise, and its 30 dp height
            // stays fixed whatever the label size.
            Surface(
                color =  if(active) Color(0xFF232323) else Color(0xFFD8D8D8) ,
                modifier = Modifier
                    .padding(start = 10.dp, end = 10.dp, top = 10.dp)
                    .fillMaxWidth()
                    .height(30.dp)
                    ,
                shape = RoundedCornerShape(5.dp)
            ){
                LabelComposable(title = "External Diagnostic", component = "")
            }
            Row(
                modifier = Modifier
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ){
                // Both halves take weight 1f, so each gets half the row width. This half centres
                // its content, while the right half pushes its content to the end edge.
                Row(
                    modifier = Modifier
                        .weight(1f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ){
                    // These assignments run during composition, just before KeyContainerComposable
                    // reads the map in the same pass, so no initial null value reaches the
                    // display.
                    keysExternalDiagnosticLeft["Ringer On"] = deviceExternalDiagnosticTestsInfo.ringerOn
                    keysExternalDiagnosticLeft["Ringer Off"] = deviceExternalDiagnosticTestsInfo.ringerOff
                    keysExternalDiagnosticLeft["Volume Up"] = deviceExternalDiagnosticTestsInfo.volumeUp
                    keysExternalDiagnosticLeft["Volume Down"] = deviceExternalDiagnosticTestsInfo.volumeDown
                    keysExternalDiagnosticLeft["Power Button"] = deviceExternalDiagnosticTestsInfo.powerButton
                    keysExternalDiagnosticLeft["Touch Screen"] = deviceExternalDiagnosticTestsInfo.touchscreen
                    KeyContainerComposable(keys = keysExternalDiagnosticLeft)
                }
                Row(
                    modifier = Modifier
                        .weight(1f),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ){
                    keysExternalDiagnosticRight["Proximity Sensor"] = deviceExternalDiagnosticTestsInfo.proximity
                    keysExternalDiagnosticRight["Touch ID"] = deviceExternalDiagnosticTestsInfo.touchId
                    keysExternalDiagnosticRight["Face ID"] = deviceExternalDiagnosticTestsInfo.faceId
                    keysExternalDiagnosticRight["Home Button"] = deviceExternalDiagnosticTestsInfo.homeButton
                    keysExternalDiagnosticRight["Audio Jack"] = deviceExternalDiagnosticTestsInfo.audioJack
                    keysExternalDiagnosticRight["Mic"] = deviceExternalDiagnosticTestsInfo.mic
                    // Called after all six right-hand values are set, so the container receives
                    // the finished map.
                    KeyContainerComposable(keys = keysExternalDiagnosticRight)
                }
            }
        }
    }
}
