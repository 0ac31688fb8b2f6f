package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

/**
 * Each edit is sent as a copy of manualTest with only password changed, so every other field comes
 * from the manualTest given at this composition. With a null model, typing is dropped and the
 * field keeps showing value.
 */
@Composable
fun checkInManualTestFormPasswordComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    // The label's first character is title-cased, so a resource reading "password" shows as
    // "Password". An already upper-case first letter is kept as is.
    ManualFormCustomTextField(
        value = value,
        label = stringResource(MR.strings.checkins_device_manual_device_password)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        disabled = !enabled,
        onValueChange = { model?.onTestChange(manualTest.copy(password = it)) }
    )
}

// Phone carrier
@Composable
fun checkInManualTestFormPhoneCarrierComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    ManualFormCustomTextField(
        value = value,
        label = stringResource(MR.strings.checkins_device_manual_carrier)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        disabled = !enabled,
        onValueChange = { model?.onTestChange(manualTest.copy(carrier = it)) }
    )
}

// Was the device previously repaired?
@Composable
fun checkInManualTestFormWasDevicePreviouslyRepairedComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    // Shares YesNoUnsureSelectOptions with the liquid-contact dropdown. The chosen option replaces
    // wasDevicePreviouslyRepaired in a copy of manualTest.
    DropdownSelector(
        value = value,
        label = stringResource(MR.strings.checkins_device_manual_was_the_device_previously_repaired),
        disabled = !enabled,
        options = YesNoUnsureSelectOptions()
    ) {
        model?.onTestChange(manualTest.copy(wasDevicePreviouslyRepaired = it))
    }
}

// Was the device in contact with liquids?
@Composable
fun checkInManualTestFormWasDeviceInContactWithLiquidsComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    DropdownSelector(
        value = value,
        label = stringResource(MR.strings.checkins_device_manual_has_the_device_made_contact_with_liquids),
        disabled = !enabled,
        options = YesNoUnsureSelectOptions()
    ) {
        model?.onTestChange(manualTest.copy(wasDeviceInContactWithLiquids = it))
    }
}

// Text field: rangeOfBattery
@Composable
fun checkInManualTestFormRangeOfBatteryComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    // Unlike the password, carrier and IMEI labels, this label and the dropdown labels are used
    // without title-casing.
    ManualFormCustomTextField(
        value = value,
        label = stringResource(MR.strings.checkins_device_manual_range_of_battery),
        disabled = !enabled,
        onValueChange = { model?.onTestChange(manualTest.copy(rangeOfBattery = it)) }
    )
}

// Text field: canWeReset
@Composable
fun checkInManualTestFormCanWeResetComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    ManualFormCustomTextField(
        value = value,
        label = stringResource(MR.strings.checkins_device_manual_can_we_reset_to_factory_settings),
        disabled = !enabled,
        onValueChange = { model?.onTestChange(manualTest.copy(canWeReset = it)) }
    )
}

/**
 * The field shows imeiValue, not a field read from manualTest, and writes edits back to its imei.
 */
@Composable
fun serialNumberImeiFormComposable(
    imeiValue: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    ManualFormCustomTextField(
        value = imeiValue,
        label = stringResource(MR.strings.base_alert_imei)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        disabled = !enabled,
        maxLength = 16,  // Enforce IMEI max length of 16
        keyboardType = KeyboardType.Phone,
        onValueChange = { model?.onTestChange(manualTest.copy(imei = it)) }
    )
}
