package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

// Lays out a row with the device password label and a surface that holds the
// password field.
@Composable
fun checkInManualTestFormPasswordComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {

    // The label is centred vertically against the 48-tall input.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The label column has a fixed 175dp width, so the field starts at the same x position
        // whatever the label's length.
        Column(
            modifier = Modifier
                .width(175.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Label text with its first letter capitalised, marked as required
            Text(
                text = stringResource(MR.strings.checkins_device_manual_device_password)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                color = Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // The 31dp start padding sits inside the 329dp width, which leaves the field 298dp.
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start = 31.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The field is editable when enabled, or when a submitted test is being modified, and
            // onValueChange checks the same condition. With a null model, typed text is dropped.
            // The error state shows only for a submitted test whose stored password is null or
            // empty, not for a draft.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
                elevation = 0.dp,
                content = {
                    AppInputField(
                        value = value,
                        autoFocus = false,
                        height = 48,
                        singleLine = true,
                        maxLines = 1,
                        enabledServiceKeyboard = false,
                        isEnabledDecimalKeyboard = false,
                        onBackspace = { },
                        onEnter = { },
                        onKeyboardOpen = { },
                        onValueChange = {
                            if (enabled || (manualTest.testStatus == CheckInTestStatus.SUBMITTED && model?.isModifyingTest == true)) model?.password = it
                        },
                        isObscured = true,
                        hasError = manualTest.password.isNullOrEmpty() && manualTest.testStatus == CheckInTestStatus.SUBMITTED,
                        notEditableColor = Color(0xFFFBF8F7),
                        isEnabled = enabled || (manualTest.testStatus == CheckInTestStatus.SUBMITTED && model?.isModifyingTest == true),
                        isDeviceKeyboard = true,
                    )
                }
            )
        }
    }
}
