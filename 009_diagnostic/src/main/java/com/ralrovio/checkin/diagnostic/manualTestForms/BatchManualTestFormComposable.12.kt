package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.presentation.device.DeviceTest
import dev.icerock.moko.resources.compose.stringResource

/**
 * Hands its FocusRequester up through otherFocusRequester so other fields can move focus here.
 */
@Composable
private fun ButtonSelectorField(
    otherValue: MutableState<String>,
    enabled: Boolean,
    placeholder: String,
    nextFieldFocused: FocusRequester?,
    focusManager: FocusManager,
    onDeviceChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester?>,
) {
    // Editable only while enabled is false, because the flag is passed in negated.
    ManualFormCustomTextField(
        value = otherValue.value,
        placeholder = placeholder,
        enabled = !enabled,
        // Jumps to the given next field, or to whatever follows in focus order.
        onDone = {
            try {
                if (nextFieldFocused != null) {
                    nextFieldFocused.requestFocus()
                } else {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            } catch (e: Exception) {
                // requestFocus throws when the requester is not attached yet, so the failure is
                // only logged and pressing Done never crashes the form.
                logger.i(exception = e)
            }
        },
        focusRequester = remember { { otherFocusRequester.value = it } },
        onChange = remember(onDeviceChange) { { onDeviceChange(it) } },
    )
}

@Composable
private fun CantBeTestedField(
    cantBeTestedFocus: MutableState<FocusRequester?>,
    manualTest: DeviceTest.DeviceManualTest,
    model: BatchManualTestFormComponent.Model?,
) {
    // The lambda is remembered per manualTest, so each edit copies the latest test and keeps its
    // other fields. With a null model, edits are dropped.
    NoBatchManualFormCustomTextField(
        placeholder = stringResource(MR.strings.base_text_reason),
        enabled = true,
        maxLine = DeviceAdministrationRestrictions.unitReasonField.default,
        focusRequester = remember { { cantBeTestedFocus.value = it } },
        showCounter = true,
        imeAction = ImeAction.Done,
        onChange = remember(manualTest) { { model?.onTestChange(manualTest.copy(cantBeTested = it)) } },
    )
}

@Composable
private fun ColorField(
    manualTest: DeviceTest.DeviceManualTest,
    model: BatchManualTestFormComponent.Model?,
) {
    // Writes into color, but takes its length limit from the description field.
    NoBatchManualFormCustomTextField(
        placeholder = stringResource(MR.strings.base_text_reason),
        enabled = true,
        maxLine = DeviceAdministrationRestrictions.unitDescriptionField.default,
        showCounter = true,
        imeAction = ImeAction.Done,
        onChange = remember(manualTest) { { model?.onTestChange(manualTest.copy(color = it)) } },
    )
}

@Composable
private fun serialNumberImeiFormField(
    enabled: Boolean,
    imeiValue: String,
    model: BatchManualTestFormComponent.Model,
    manualTest: DeviceTest.DeviceManualTest,
) {
    // Like ButtonSelectorField, this field is editable only while enabled is false.
    ManualFormCustomTextField(
        value = imeiValue,
        placeholder = stringResource(MR.strings.base_alert_imei),
        enabled = !enabled,
        showCounter = true,
        maxLine = 16,
        keyboardType = KeyboardType.Phone,
        onChange = remember(model, manualTest) { { serialNumberImeiFormChange(model, manualTest, it) } },
    )
}
