package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

@Composable
private fun getManualTestFormBrandLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // The enabled flag is passed through unchanged, unlike the two-argument overload below.
    checkInManualTestFormBrandComposable(
        value = manualTest.deviceManufacturer,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

/**
 * This overload has no enabled parameter and always passes enabled = false.
 */
@Composable
private fun getManualTestFormBrandLambda(
    manualTest: CheckInTest.CheckInManualTest,
    model: CheckInManualTestFormComponent.Model?
) {
    checkInManualTestFormBrandComposable(
        value = manualTest.deviceManufacturer,
        manualTest = manualTest,
        enabled = false,
        model = model
    )
}

@Composable
private fun getManualTestFormModelLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // The model field gets deviceId as well as the model text.
    checkInManualTestFormModelComposable(
        value = manualTest.deviceModel,
        deviceId = manualTest.deviceId,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormModelFormLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    modelFormComposable(
        value = manualTest.deviceModel,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormSerialNumberImeiLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // The serial-number field takes the IMEI and deviceId, not a single value.
    serialNumberImeiFormComposable(
        imei = manualTest.deviceImei,
        deviceId = manualTest.deviceId,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormPasswordLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    checkInManualTestFormPasswordComposable(
        value = manualTest.devicePassword,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormPhoneCarrierLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    checkInManualTestFormPhoneCarrierComposable(
        value = manualTest.devicePhoneCarrier,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormPreviouslyRepairedLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    checkInManualTestFormWasDevicePreviouslyRepairedComposable(
        value = manualTest.wasDevicePreviouslyRepaired,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormContactWithLiquidsLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    checkInManualTestFormWasDeviceInContactWithLiquidsComposable(
        value = manualTest.wasDeviceInContactWithLiquids,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormRangeOfBatteryLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    checkInManualTestFormRangeOfBatteryComposable(
        value = manualTest.deviceBatteryRange,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormCanWeResetLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    checkInManualTestFormCanWeResetComposable(
        value = manualTest.canWeResetDevice,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

@Composable
private fun getManualTestFormLocationLambda(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    checkInManualTestFormLocationComposable(
        value = manualTest.location,
        manualTest = manualTest,
        enabled = enabled,
        model = model
    )
}

// Location text field; edits are written back into the manual test through the model
@Composable
private fun checkInManualTestFormLocationField(
    value: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest
) {
    // The change lambda is remembered with model and manualTest as keys, so it is rebuilt whenever
    // either changes. Otherwise it would keep copying an older manualTest and overwrite newer
    // fields. The label has only its first character title-cased, so "location" becomes
    // "Location".
    ManualFormCustomTextField(
        value = value,
        label = stringResource(MR.strings.checkins_table_column_location)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        enabled = !enabled,
        maxLines = 6,
        onValueChangeLambda = remember(model, manualTest) {
            { text: String ->
                if (model != null)
                    // Only the location is replaced in the copy; every other field keeps the value
                    // this lambda captured. When model is null the edit goes nowhere.
                    model.onTestChange(manualTest.copy(location = text))
            }
        }
    )
}

// Pointer entering the selection button: highlight it and mark it as hovered
private fun AwaitPointerEventScope.buttonSelectionPointerEnter(
    isHovered: MutableState<Boolean>,
    colorState: MutableState<Color>,
    event: PointerEvent
) {
    // This is the same color the exit handler keeps for a focused button, so hover and focus look
    // the same.
    colorState.value = Color(0xFFEBEDFF)
    isHovered.value = true
}

// Pointer leaving the selection button: keep the highlight only while it is focused
private fun AwaitPointerEventScope.buttonSelectionPointerExit(
    isFocused: MutableState<Boolean>,
    isHovered: MutableState<Boolean>,
    colorState: MutableState<Color>,
    event: PointerEvent
) {
    // A focused button keeps the same color it got on enter, so it looks unchanged when the
    // pointer leaves. Only an unfocused button goes back to the base color.
    colorState.value =
        if (isFocused.value) Color(0xFFEBEDFF) else Color(0xFFEFEFEF)
    // Hover is cleared even when focus keeps the highlight. Focus and hover are tracked
    // separately.
    isHovered.value = false
}
