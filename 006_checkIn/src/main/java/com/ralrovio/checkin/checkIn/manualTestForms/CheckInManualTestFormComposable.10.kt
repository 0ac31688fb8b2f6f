package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextArea
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import dev.icerock.moko.resources.compose.stringResource

// Draws the main problem field: a row with the customer concern label and a text area.
@Composable
fun checkInManualTestFormMainProblemComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {

    // Remembered across recompositions; the text area's focus callback sets it, and the label
    // colour reads it.
    val isMpFocused = remember { mutableStateOf(false) }
    // The placeholder names the part the customer concern is about
    val manualDescription = when (manualTest.type) {
        // Only Battery gets the battery wording; every other device type falls back to the screen
        // wording.
        DeviceTypes.Battery -> stringResource(MR.strings.checkins_device_manual_customer_concern_battery)
        else -> stringResource(MR.strings.checkins_device_manual_customer_concern_screen)
    }
    val mainProblemStringFill = manualDescription
        .replaceFirstChar {
            // Capitalises the first character only when it is lowercase; an empty string stays
            // empty.
            if (it.isLowerCase()) it.titlecase() else it.toString()
        }

    Row(modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically) {

        Column (
            modifier = Modifier.width(175.dp)
        ) {
            // The asterisk is appended after capitalising, so it is never the character being
            // changed.
            val problemIcon = stringResource(MR.strings.checkins_device_manual_customer_according_customer)
                .replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                } + "*"

            Text(
                text = problemIcon,
                fontSize = 15.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight.Normal,
                lineHeight = 18.sp,
                color = if (isMpFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                overflow = TextOverflow.Ellipsis,
            )

        }

        Column (
            modifier = Modifier
                .width(756.dp)
                .padding(start = 31.dp)
        ) {

        // With a null model, typed text goes nowhere, and the field keeps showing the caller's
        // value until the caller passes a new one.
        ManualFormCustomTextArea(
            value = value,
            placeholder = mainProblemStringFill,
            disabled = !enabled,
            onFocusChange = { isMpFocused.value = it.isFocused },
            onValueChanged = {
                model?.onUpdateMainProblem(manualTestUi = manualTest, mainProblem = it)
            }
        )
        }
    }
}
