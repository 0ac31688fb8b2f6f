package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

private fun areThereAccessoriesLeftOptionChange(
    model: CheckInManualTestFormComponent.Model?,
    firstRow: List<StringItem>,
    secondRow: List<StringItem>,
    option: String,
    isComment: Boolean
) {
    // Ids from both rows go in one list, first row then second, so the model gets every option id
    // along with the chosen one.
    model?.onOptionChange(option, isComment, (firstRow + secondRow).map { it.id })
}

private fun areThereAccessoriesLeftV2TestChange(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    it: String
) {
    model?.onTestChange(manualTest.copy(additionalAccessories = it))
}

private fun areThereAccessoriesLeftV2ListChange(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    it: List<*>
) {
    // The list is stored as its toString() text, so listOf("a", "b") becomes "[a, b]", brackets
    // and comma-space included.
    model?.onTestChange(manualTest.copy(accessories = it.toString()))
}

@Composable
internal fun checkInManualTestFormOtherDeviceTypeField(
    otherDeviceType: String,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester?>,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    typeIsFocused: MutableState<Boolean>
) {
    // The title only has its first character capitalised, then "*" is added, so "type" shows as
    // "Type*".
    ManualFormCustomTextField(
        value = otherDeviceType,
        title = stringResource(MR.strings.checkins_device_manual_device_type).replaceFirstChar { char ->
            if (char.isLowerCase()) char.titlecase() else char.toString()
        } + "*",
        isDisabled = !enabled,
        onFocusChanged = {
            typeIsFocused.value = it
        },
        onNextTextFieldFocus = {
            imeiFocus.value = it
        },
        onValueChanged = {
            model?.onTestChange(manualTest.copy(otherDeviceType = it))
        }
    )
}

@Composable
internal fun checkInManualTestFormImeiField(
    imei: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    imeiIsFocused: MutableState<Boolean>
) {
    ManualFormCustomTextField(
        value = imei,
        title = stringResource(MR.strings.checkins_device_manual_imei_serial).replaceFirstChar { char ->
            if (char.isLowerCase()) char.titlecase() else char.toString()
        } + "*",
        isDisabled = !enabled,
        onFocusChanged = {
            imeiIsFocused.value = it
        },
        onValueChanged = {
            model?.onTestChange(manualTest.copy(imei = it))
        }
    )
}
