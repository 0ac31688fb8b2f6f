package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

// IMEI/serial-number row of the manual test form: a capitalized label with a trailing asterisk and an input field.
@Composable
fun checkInManualTestFormImeiCheckComposable(
    model: CheckInManualTestFormComponent.Model,
    manualTest: CheckInTest.CheckInManualTest,
    imei: String,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester>,
    imeiIsFocused: MutableState<Boolean>
) {
    Row(
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column {
            // The field shows only the imei passed in, and typed text goes to
            // model.imeiUpdateChange, so it changes only when the caller supplies a new value. The
            // field hands back its focus requester through imeiFocus, which lets the caller move
            // focus here. When enabled is false the field becomes read-only rather than disabled.
            ManualFormCustomTextField(
                valueState = imei,
                label = stringResource(MR.strings.checkins_device_manual_imei_sn)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
                readOnly = !enabled,
                trailingIcon = { ImeiScanButton(model) },
                cornerRadius = 7.dp,
                onFocusChanged = { isFocused -> imeiIsFocused.value = isFocused },
                onFocusRequester = { focusRequester -> imeiFocus.value = focusRequester },
                onValueChange = { value -> model.imeiUpdateChange(value, manualTest) }
            )
        }
    }
}
