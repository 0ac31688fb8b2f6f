package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

private fun onCanDeviceTurnedOnValueChange(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    newValue: String,
) {
    // A null model makes this a no-op; copy keeps every other field of the test unchanged.
    model?.onTestChange(manualTest.copy(deviceTurnedOn = newValue))
}

private fun onMoreDetailsValueChange(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    newValue: String,
) {
    model?.onTestChange(manualTest.copy(deviceMoreDetails = newValue))
}

@Composable
private fun passwordFieldContent(
    password: String,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester?>,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    passwordIsFocused: MutableState<Boolean>,
) {
    val passwordLabel = stringResource(MR.strings.checkins_device_manual_password_na)
    val onFocusChanged = remember { { isFocused: Boolean -> passwordIsFocused.value = isFocused } }
    // Keyed on passwordFocus so that a new holder passed in receives this field's requester.
    val onFocusRequesterChanged = remember(passwordFocus) {
        { focusRequester: FocusRequester -> passwordFocus.value = focusRequester }
    }
    // Keyed on model and manualTest so the callback copies the current test; a stale copy would
    // overwrite edits made to other fields since.
    val onValueChange =
        remember(model, manualTest) {
            { newValue: String ->
                model?.onTestChange(manualTest.copy(password = newValue))
            }
        }
    ManualFormCustomTextField(
        value = password,
        placeholder = passwordLabel,
        enabled = !enabled,
        onFocusChanged = onFocusChanged,
        onFocusRequesterChanged = onFocusRequesterChanged,
        onValueChange = onValueChange,
    )
}

@Composable
private fun locationFieldContent(
    location: String,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    locationIsFocused: MutableState<Boolean>,
) {
    val locationLabel = stringResource(MR.strings.checkins_device_manual_bin_location)
    val onFocusChanged = remember { { isFocused: Boolean -> locationIsFocused.value = isFocused } }
    val onValueChange =
        remember(model, manualTest) {
            { newValue: String ->
                model?.onTestChange(manualTest.copy(newBinLocation = newValue))
            }
        }
    ManualFormCustomTextField(
        value = location,
        placeholder = locationLabel,
        enabled = false,
        found = 6,
        onFocusChanged = onFocusChanged,
        onValueChange = onValueChange,
    )
}

// Switches between pattern and passcode entry and clears the stored password.
private fun onPasswordTypeChange(
    showPatternPassword: MutableState<Boolean>,
    showCodePassword: MutableState<Boolean>,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    newValue: String,
) {
    // Only the exact text "Pattern Password" selects pattern entry (passwordType 1). Any other
    // value, including an empty one, selects passcode entry (type 2). Both branches clear the
    // password so a value entered under the other type is not kept.
    if (newValue == "Pattern Password") {
        showPatternPassword.value = true
        showCodePassword.value = false
        model?.onTestChange(manualTest.copy(passwordType = 1, password = ""))
    } else {
        showCodePassword.value = true
        showPatternPassword.value = false
        model?.onTestChange(manualTest.copy(passwordType = 2, password = ""))
    }
}
