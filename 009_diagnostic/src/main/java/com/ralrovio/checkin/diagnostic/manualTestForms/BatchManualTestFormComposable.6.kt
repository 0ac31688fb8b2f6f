package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.presentation.device.DeviceTest
import dev.icerock.moko.resources.compose.stringResource

// Builds the "can't be tested" manual test selector and wires its focus and value callbacks.
@Composable
fun CheckInManualTestFormCantBeTestedComposable(
    value: String,
    manualTest: DeviceTest.DeviceManualTest,
    enabled: Boolean,
    cantBeTestedFocus: MutableState<FocusRequester>,
    model: BatchManualTestFormComponent.Model?,
) {
    // The first string of each item is a fixed English text that stays the same in every locale;
    // the second is the localized label that is shown.
    val cantBeTestedSelections = listOf(
        StringItem("In Recovery Mode", stringResource(MR.strings.checkins_device_manual_form_recovery_mode)),
        StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
        StringItem("Can’t Trust Device", stringResource(MR.strings.checkins_device_manual_form_cant_trust)),
        StringItem("DFU Mode", stringResource(MR.strings.checkins_device_manual_form_dfu_mode))
    )
    // Both callbacks are wrapped in remember, so recomposition passes the same lambda instances
    // until their keys change.
    CheckInManualTestFormButtonSelector(
        value = value,
        label = "${stringResource(MR.strings.diagnostic_manual_test_cant_be_tested)}*",
        otherLabel = stringResource(MR.strings.diagnostic_manual_test_other_dots),
        otherPlaceholder = stringResource(MR.strings.diagnostic_manual_test_cant_be_tested_holder),
        items = cantBeTestedSelections,
        isSelected = false,
        isNegative = true,
        isEnabled = enabled,
        alignment = "Right",
        indicatorOffset = 25.dp,
        focusRequest = remember(cantBeTestedFocus) {
            {
                // The selector hands back its FocusRequester, and storing it in the shared state
                // lets the caller move focus to this field.
                cantBeTestedFocus.value = it
            }
        },
        onValuePicked = remember(model, manualTest) {
            {
                // If model or its callback is null, the pick is dropped with no effect.
                model?.onDeviceManualTestPicked?.let { onDeviceManualTestPicked ->
                    onDeviceManualTestPicked(manualTest, it)
                }
            }
        }
    )
}
