package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.checkIn.CheckInTest.CheckInManualTest
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource

private val logger = Logger("CheckManualTestForm")

@Composable
private fun OtherOptionField(
    editable : Boolean,
    otherValue: String,
    otherPlaceHolder : String,
    nextFocusRequester: FocusRequester?,
    onCommentChange: (String) -> Unit,
    isFocusedState: MutableState<Boolean>,
    focusRequesterState: MutableState<FocusRequester?>,
){

    // Focus state and the created requester are written into caller-owned states, so the parent
    // can track and move focus to this field.
    ManualFormCustomTextField(
        value = otherValue,
        label = otherPlaceHolder,
        isMandatory = true,
        disableInput =!editable,
        onNextClicked = {
            try {
                // Focus moves only when a next field exists. requestFocus can throw if that
                // requester isn't attached to a focused node yet, so the failure is logged and the
                // tap is ignored instead of crashing.
                nextFocusRequester?.requestFocus()
            } catch (e: Exception) {
                logger.i(e)
            }
        },
        onFocusChanged =  { isFocusedState.value = it},
        onFocusRequesterCreated = {focusRequesterState.value = it},
        onCommentChange =  { value ->
            onCommentChange(value)
        },
    )
}

@Composable
private fun ModelYearField(
    modelValue: String,
    enable: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest,
) {
    // Edits are dropped while model is null. Otherwise each keystroke sends a copy of manualTest
    // with only modelYear replaced.
    ManualFormCustomTextField(
        value = modelValue,
        // Capitalized label with a required-field marker.
        label = stringResource(MR.strings.checkins_device_manual_model_year)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        isMandatory = true,
        disableInput = !enable,
        onCommentChange = { year ->
            model?.onTestChange(manualTest.copy(modelYear = year))
        },
    )
}

@Composable
private fun SerialNumberField(
    idValue: String,
    enable: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInManualTest,
) {
    // The first letter is uppercased only when lowercase, e.g. "serial no" becomes "Serial no*".
    ManualFormCustomTextField(
        value = idValue,
        label = stringResource(MR.strings.checkins_device_serial_number)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
        disableInput = !enable,
        onCommentChange = { id ->
            model?.onTestChange(manualTest.copy(serialNumber = id))
        },
    )
}
