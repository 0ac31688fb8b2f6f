package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.checkIn.CheckInTest.CheckInManualTest
import com.ralrovio.checkin.server.model.device.DeviceTypes

// Content blocks for the can-you-test, password, colour and location, main problem,
// liquids and repair, accessories and IMEI questions of the manual test form.
@Composable
private fun manualTestFormCanYouTestDeviceContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    model: CheckInManualTestFormComponent.Model,
    isFocused: MutableState<Boolean>
) {
    // Remembered without keys, so the same lambda is handed down on every recomposition. It keeps
    // writing to the first isFocused it captured, so a different state object passed in later is
    // not picked up.
    val onFocusChanged = remember { { focus: FocusState ->
            isFocused.value = focus.isFocused
        }
    }
    checkInManualTestFormDeviceMoreDetailsComposable(
        manualTest.moreDetailsIssue, manualTest, enabled,
        nextFieldFocused, model, onFocusChanged
    )
}

@Composable
private fun manualTestFormPasswordAndLocationContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<Boolean>,
    model: CheckInManualTestFormComponent.Model
) {
    checkInManualTestFormPasswordAndLocationComposable(
        manualTest.devicePassword, manualTest.location, manualTest,
        enabled, passwordFocus, model
    )
}

@Composable
private fun manualTestFormPasswordTypeContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<Boolean>,
    model: CheckInManualTestFormComponent.Model
) {
    // Passes only the password, with no location, unlike the password-and-location block above.
    checkInManualTestFormPasswordTypeComposable(
        manualTest.devicePassword, manualTest,
        enabled, passwordFocus, model
    )
}

@Composable
private fun manualTestFormDeviceColorAndLocationContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model,
    colors: List<*>,
    nextFieldFocused: FocusRequester
) {
    // Takes the colour options from the caller and a focus target for the field that follows.
    checkInManualTestFormDeviceColorAndLocationComposable(
        manualTest.location, manualTest, enabled, model,
        colors, nextFieldFocused
    )
}

@Composable
private fun manualTestFormMainProblemContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model
) {
    checkInManualTestFormMainProblemComposable(
        manualTest.deviceMainProblem, manualTest,
        enabled, model
    )
}

@Composable
private fun manualTestFormLiquidsAndRepairedAndCrackedContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model
) {
    // This variant also asks about the cracked back glass; the one below asks only about liquids
    // and previous repairs.
    checkInManualTestFormLiquidsAndRepairedAndCrackedComposable(
        manualTest.wasDeviceInContactWithLiquids,
        manualTest.wasDevicePreviouslyRepaired,
        manualTest.backGlassCracked, manualTest,
        enabled, model
    )
}

@Composable
private fun manualTestFormLiquidsAndRepairedOnlyContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model
) {
    checkInManualTestFormLiquidsAndRepairedComposable(
        manualTest.wasDeviceInContactWithLiquids,
        manualTest.wasDevicePreviouslyRepaired, manualTest,
        enabled, model
    )
}

@Composable
private fun manualTestFormAccessoriesLeftContent(
    options: List<*>,
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model
) {
    checkInManualTestFormAreThereAccessoriesLeftComposable(options, manualTest, enabled, model)
}

@Composable
private fun manualTestFormAccessoriesLeftV2Content(
    options: List<*>,
    manualTest: CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    model: CheckInManualTestFormComponent.Model
) {
    // Unlike the plain accessories block, this one also gets the additional-accessories value and
    // a focus target for the next field.
    checkInManualTestFormAreThereAccessoriesLeftV2Composable(
        options,
        manualTest.additionalAccessories,
        manualTest,
        enabled,
        nextFieldFocused,
        model
    )
}

@Composable
private fun manualTestFormAccessoriesLeftV2ExtraContent(
    manualTest: CheckInManualTest
) {
    val deviceType = DeviceTypes.getValue(manualTest.type)
    // Only an iPhone whose power-on answer is "Yes" or still unset (null) gets the extra row. Any
    // other string, such as "No", hides it. Both sides pass through DeviceTypes.getValue, so the
    // type is compared after the same mapping.
    if (deviceType == DeviceTypes.getValue(DeviceTypes.IPHONE) &&
        (manualTest.canDeviceTurnedOn == "Yes" || manualTest.canDeviceTurnedOn == null)
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

        }
    }
}

@Composable
private fun manualTestFormImeiAndBatteryContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<Boolean>,
    model: CheckInManualTestFormComponent.Model
) {
    checkInManualTestFormImeiCheckComposable(
        manualTest.deviceId, manualTest,
        enabled, imeiFocus, model
    )
}
