/*
 * Shows one manual test as a row with a label and two tappable icons, pass and fail, that let the
 * user record a result. The result lives in remembered local state that starts at TESTING and is
 * passed to the caller through onChangeItem on each tap. The active flag both turns on clicks and
 * decides whether a recorded result is highlighted. When the item is inactive, both icons show
 * their plain versions whatever was stored.
 */
package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult

/**
 * The caller does not supply the selection. remember has no keys, so a new key value does not
 * reset the result. The result is kept across recompositions and lost only when the item leaves
 * composition. The default onChangeItem does nothing.
 */
@Composable
fun ManualTestItemComposable(
    key: String,
    active: Boolean,
    onChangeItem: (InternalDiagnosticTestResult) -> Unit = {},
    ){
    // STATE
    var result by remember { mutableStateOf(InternalDiagnosticTestResult.TESTING) }

    // UI ----------------------------------------------
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(2.5.dp, 5.dp, 2.5.dp, 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ){
        //LABEL
        Row(
            modifier = Modifier.weight(1.5f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label has weight 1.5 and the buttons weight 1, so the label gets about 1.5 / 2.5
            // = 60% of the row. Long keys are cut to one line with an ellipsis.
            Text(
                text = key,
                modifier = Modifier.padding(5.dp, 0.dp, 0.dp, 0.dp),
                color = Color(0xFF8A8A8A),
                fontSize = 10.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Left,
                lineHeight = 10.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        //BUTTONS
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ){
            //PASS
            Image(
                painter = svgResource(if(result == InternalDiagnosticTestResult.PASS && active) "icons/pass-active.svg" else "icons/pass.svg"),
                contentDescription = "Pass button",
                modifier = Modifier
                    .padding(end = 2.5.dp)
                    .width(15.dp)
                    .height(15.dp)
                    .clickable(enabled = active) {
                        // clickable(enabled = active) already ignores taps while the item is
                        // inactive, and this check repeats the same condition inside the handler.
                        if (active) {
                            result = InternalDiagnosticTestResult.PASS
                            // The state is set before the callback, so the callback gets the new
                            // value. Tapping pass again calls the callback again with PASS, so the
                            // caller should expect repeats.
                            onChangeItem(result)
                        }
                    },
            )

            //FAIL
            Image(
                painter = svgResource(if(result == InternalDiagnosticTestResult.DAMAGED && active) "icons/fail-active.svg" else "icons/fail.svg"),
                contentDescription = "Fail button",
                modifier = Modifier
                    .padding(end = 5.dp)
                    .width(15.dp)
                    .height(15.dp)
                    .clickable(enabled = active) {
                        if (active) {
                            // The fail icon records DAMAGED. Neither button can set the result
                            // back to TESTING once a choice is made.
                            result = InternalDiagnosticTestResult.DAMAGED
                            onChangeItem(result)
                        }
                    },
            )
        }
    }
}
