/*
 * Draws a card of six manual device checks, split into two columns of three, next to a label icon,
 * and reports each result change through onChange. Each check's latest result is kept in a
 * remembered state that starts as TESTING. The maps of check names and the `test` variable are
 * rebuilt on every recomposition. When a ManualTestItemComposable callback fires, it stores the
 * new result and records which IosManualTest changed. It then copies all six states into the maps
 * and calls onChange with their merged contents, that test and the unchanged udid.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.device.uiComposables.uiControls.ManualTestItemComposable
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.IosManualTest

/**
 * onChange is called only from item callbacks, never during composition itself; udid is not read
 * here and is only passed back to onChange.
 */
@Composable
fun ManualTestComposable (active: Boolean, onChange: (Map<String,InternalDiagnosticTestResult?>, IosManualTest, String) -> Unit, udid: String) {
    // Built fresh on each recomposition, so its values are null until a callback fills them; its
    // insertion order (Vibrator, LCD, Touch Screen) sets the top-to-bottom order of the left
    // column, and its keys must match the when branches in the callback.
    val keysManualTestLeft = mutableMapOf<String, InternalDiagnosticTestResult?> (
        "Vibrator" to null,
        "LCD" to null,
        "Touch Screen" to null
    )
    // Same rules as the left map, for the right column; its keys do not overlap the left ones, so
    // the later merge keeps all six entries.
    val keysManualTestRight = mutableMapOf<String, InternalDiagnosticTestResult?> (
        "Speaker" to null,
        "Wireless Charge" to null,
        "LED Flash" to null
    )
    // Not remembered, so it goes back to NONE on each recomposition; it only carries meaning as
    // the value a callback sets just before it calls onChange.
    var test: IosManualTest = IosManualTest.NONE
    // One remembered result per check, all starting at TESTING; they survive recomposition and are
    // the only source for the map values, so a check that was never touched reports TESTING rather
    // than null.
    var vibrator by remember { mutableStateOf(InternalDiagnosticTestResult.TESTING)}
    var lcd by remember { mutableStateOf(InternalDiagnosticTestResult.TESTING)}
    var touchscreen by remember { mutableStateOf(InternalDiagnosticTestResult.TESTING)}
    var speaker by remember { mutableStateOf(InternalDiagnosticTestResult.TESTING)}
    var wirelessCharge by remember { mutableStateOf(InternalDiagnosticTestResult.TESTING)}
    var ledFlash by remember { mutableStateOf(InternalDiagnosticTestResult.TESTING)}


    // Weights 9 and 1 give the test card nine tenths of the width and the label icon the remaining
    // tenth.
    Row {
        Row(modifier = Modifier.weight(9f)) {
            //MANUAL TEST
            Card(
                modifier = Modifier.padding(start = 10.dp, top = 10.dp, bottom = 10.dp),
                shape = RoundedCornerShape(5.dp),
                border = BorderStroke(2.dp, Color(0xFFFCE34D)),
                elevation = 0.dp
            ) {
                Column {
                    // Header bar whose background is dark grey when active is true and light grey
                    // otherwise.
                    Surface(
                        modifier = Modifier
                            .padding(start = 10.dp, top = 10.dp, end = 10.dp)
                            .fillMaxWidth()
                            .height(30.dp),
                        shape = RoundedCornerShape(5.dp),
                        color = if (active) Color(0xFF232323) else Color(0xFFD8D8D8),
                        elevation = 0.dp
                    ) {
                        // Title is kept to one line and cut with an ellipsis when the header is
                        // too narrow.
                        Text(
                            text = "Manual Test",
                            fontSize = 14.sp,
                            lineHeight = 14.sp,
                            modifier = Modifier.padding(start = 10.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Instruction line is also limited to one line with an ellipsis, centred
                        // in its row.
                        Text(
                            text = "Manually test these parts to ensure correct function. ",
                            fontSize = 10.sp,
                            lineHeight = 10.sp,
                            color = Color(0xFF000000),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            textAlign = TextAlign.Center,
                            fontStyle = FontStyle.Normal,
                            fontWeight = FontWeight.Normal
                        )
                    }
                    // Body fills the remaining card height so that the item columns below have
                    // room to spread their items with SpaceBetween.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp, bottom = 10.dp, end = 10.dp)
                            .fillMaxHeight(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Each half takes weight 1 of the width; the left column is centred in
                            // its half, while Arrangement.End on the right half pushes that column
                            // to the far edge.
                            Row(
                                modifier = Modifier
                                    .weight(1f),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Center,
                            ) {
                                // fillMaxHeight with SpaceBetween places the first item at the
                                // top, the last at the bottom and the middle one evenly between
                                // them.
                                Column(
                                    modifier = Modifier.fillMaxHeight(),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.SpaceBetween
                                )
                                {
                                    // Walks the map entries only for their names, in insertion
                                    // order; at this point the values are still null.
                                    for(key in keysManualTestLeft) {
                                        // Example: a tap on LCD that yields result R sets lcd to R
                                        // and test to LCD, so the maps become Vibrator TESTING,
                                        // LCD R and Touch Screen TESTING, plus the right checks at
                                        // their stored results, and onChange gets that six-entry
                                        // map, LCD and udid.
                                        ManualTestItemComposable(key.key, active) { it ->
                                            when(key.key) {
                                                "LCD" -> {
                                                    // Writing a delegated MutableState changes its value
                                                    // at once, so the put calls below already read the
                                                    // new result even though recomposition happens
                                                    // later.
                                                    lcd = it
                                                    test = IosManualTest.LCD
                                                }
                                                "Vibrator" -> {
                                                    vibrator = it
                                                    test = IosManualTest.VIBRATOR
                                                }
                                                "Touch Screen" -> {
                                                    touchscreen = it
                                                    test = IosManualTest.TOUCHSCREEN
                                                }
                                            }
                                            // Refreshing all six entries, and not just the changed
                                            // one, is needed because both maps are recreated with
                                            // null values on each recomposition.
                                            keysManualTestLeft.put("Vibrator", vibrator)
                                            keysManualTestLeft.put("LCD", lcd)
                                            keysManualTestLeft.put("Touch Screen", touchscreen)
                                            keysManualTestRight.put("Speaker", speaker)
                                            keysManualTestRight.put("Wireless Charge", wirelessCharge)
                                            keysManualTestRight.put("LED Flash", ledFlash)
                                            // The plus operator builds a new map with the left
                                            // entries first and then the right ones, so onChange
                                            // receives a separate map rather than either of the
                                            // two.
                                            onChange(keysManualTestLeft + keysManualTestRight, test, udid) }
                                    }
                                }
                            }
                            Row(
                                modifier = Modifier
                                    .weight(1f),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.End
                            ) {
                                // Mirrors the left column: full height with SpaceBetween spreading
                                // the three right-hand items.
                                Column(
                                    modifier = Modifier.fillMaxHeight(),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.SpaceBetween
                                )
                                {
                                    for(key in keysManualTestRight) {
                                        // Same flow as the left items: store the result, record
                                        // the changed test, refresh both maps, then report through
                                        // onChange.
                                        ManualTestItemComposable(key.key, active) { it ->
                                            when(key.key) {
                                                "Speaker" -> {
                                                    speaker = it
                                                    test = IosManualTest.SPEAKER
                                                }
                                                "Wireless Charge" -> {
                                                    wirelessCharge = it
                                                    test = IosManualTest.WIRELESS_CHARGE
                                                }
                                                "LED Flash" -> {
                                                    ledFlash = it
                                                    test = IosManualTest.LED_FLASH
                                                }
                                            }
                                            // Every remembered state is copied into the maps, so
                                            // onChange receives all six current results.
                                            keysManualTestLeft.put("Vibrator", vibrator)
                                            keysManualTestLeft.put("LCD", lcd)
                                            keysManualTestLeft.put("Touch Screen", touchscreen)
                                            keysManualTestRight.put("Speaker", speaker)
                                            keysManualTestRight.put("Wireless Charge", wirelessCharge)
                                            keysManualTestRight.put("LED Flash", ledFlash)
                                            // The test passed here is the one set by the branch
                                            // just above, because `test` is shared by all six
                                            // callbacks of the same composition.
                                            onChange(keysManualTestLeft + keysManualTestRight, test, udid) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The remaining tenth holds the label icon, centred vertically over the full row height
        // with a right margin.
        Row(modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .padding(end = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // Loads the icon through svgResource from the given asset path, with "label" as its
            // accessibility description.
            Image(
                svgResource(path = "icons/label.svg"),
                contentDescription = "label"
            )
        }
    }
}
