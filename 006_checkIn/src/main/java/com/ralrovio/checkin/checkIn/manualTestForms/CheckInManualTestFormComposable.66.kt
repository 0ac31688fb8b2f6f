package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.checkIn.CheckInTest.CheckInManualTest
import dev.icerock.moko.resources.compose.stringResource

// Content helpers for the serial number, model and year, and free-text form fields, and the
// change callbacks for the liquids and previous repair questions.
@Composable
private fun serialNumberFormContent(
    serialValue: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest
) {
    // The first letter of the placeholder is title-cased, so a lowercase resource such as "serial
    // number" shows as "Serial number". Each edit rebuilds the whole test from manualTest, so
    // manualTest must hold the latest state or other fields revert.
    ManualFormCustomTextField(
        value = serialValue,
        placeholder = stringResource(MR.strings.diagnostic_testing_info_serial_num)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        readOnly = !enabled,
        maxLength = 15,
        onValueChange = {
            model?.onTestChange(
                manualTest.copy(
                    serialNumber = it
                )
            )
        }
    )
}
@Composable
private fun modelFormContent(
    value: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest
) {
    // Only this field asks for focus. The serial number field passes no setFocus.
    ManualFormCustomTextField(
        value = value,
        setFocus = true,
        placeholder = stringResource(MR.strings.checkins_device_manual_model_and_year)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        onValueChange = {
            model?.onTestChange(
                manualTest.copy(
                    modelAndYear = it
                )
            )
        },
        readOnly = !enabled,
    )
}
@Composable
private fun textFieldFormContent(
    enabled: Boolean,
    value: String,
    placeholderText: String,
    setFocus: Boolean,
    maxLength: Int,
    onValueChange: (String) -> Unit
) {
    ManualFormCustomTextField(
        value = value,
        placeholder = placeholderText,
        setFocus = setFocus,
        readOnly = !enabled,
        maxLength = maxLength,
        onValueChange = { onValueChange(it) },
    )
}
/**
 * Each answer change copies manualTest with only one field replaced. When model is null, the edit
 * is dropped and nothing updates.
 */
private fun onWasDeviceInContactWithLiquidsChanged(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest,
    it: String
) {
    model?.onTestChange(
        manualTest.copy(
            wasDeviceInContactWithLiquids = it
        )
    )
}
private fun onWasDevicePreviouslyRepairedChanged(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest,
    it: String
) {
    model?.onTestChange(
        manualTest.copy(
            wasDevicePreviouslyRepaired = it
        )
    )
}
