package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import dev.icerock.moko.resources.compose.stringResource

// Builds the IMEI or serial-number row of the manual test form: the label on the left
// and the input surface on the right. The label text depends on the device type.
@Composable
fun checkInManualTestFormImeiComposable(
    imei: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
) {
    // Kept across recompositions and set from the field's focus callback; it only switches the
    // label colour.
    val isFocused = remember { mutableStateOf(false) }
    // Used as an expression with no else branch, so it must cover every DeviceTypes value; adding
    // a type fails to compile until both this and the placeholder mapping handle it.
    val text = when (manualTest.type) {
        // The first character is upper-cased only when it is lowercase, then an asterisk is
        // appended.
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.TABLET ->
            stringResource(MR.strings.checkins_device_manual_imei_slash_sn)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"

        DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE ->
            stringResource(MR.strings.checkins_device_manual_serial_number)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"

        DeviceTypes.OTHER ->
            stringResource(MR.strings.checkins_device_manual_imei_sn)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"
    }
    val placeholderText = when (manualTest.type) {
        // Phone-like types use a different string here than in the label; the other types use the
        // same string for both.
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.TABLET ->
            stringResource(MR.strings.checkins_device_manual_imei_sn)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"

        DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE ->
            stringResource(MR.strings.checkins_device_manual_serial_number)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"

        DeviceTypes.OTHER ->
            stringResource(MR.strings.checkins_device_manual_imei_sn)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*"
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.width(175.dp)) {
            Text(
                text = text,
                color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Padding is applied inside the fixed width, so the input surface gets 453 - 31 = 422 dp.
        Column(modifier = Modifier.width(453.dp).padding(start = 31.dp)) {
            // The field shows only the imei passed in; with a null model, edits are dropped and
            // the text does not change.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6)
            ) {
                // The placeholder is shown while the field is empty.
                BasicTextField(
                    value = imei,
                    onValueChange = { model?.onImeiChanged(manualTest, it) },
                    enabled = enabled,
                    singleLine = true,
                    modifier = Modifier
                        .focusRequester(imeiFocus.value)
                        .onFocusChanged { isFocused.value = it.isFocused },
                    decorationBox = { innerTextField ->
                        Box {
                            // The placeholder is drawn before innerTextField in the same Box, so
                            // typed text is layered on top at the same position.
                            if (imei.isEmpty()) {
                                Text(text = placeholderText)
                            }
                            innerTextField()
                        }
                    }
                )
            }
        }
    }
}
