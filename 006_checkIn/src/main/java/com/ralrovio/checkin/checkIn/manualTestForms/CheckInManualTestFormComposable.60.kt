package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource

private val logger = Logger("CheckManualTestForm")

fun onFocusChanged(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, it: Boolean) {
    // State is set before the callback, so the callback sees the new focus value.
    isFocused.value = it
    onFocus?.invoke(it)
}

fun onOtherValueSelected(
    toggle: MutableState<Boolean>,
    otherValue: MutableState<String>,
    onDeviceChange: (String) -> Unit,
    value: String
) {
    toggle.value = false
    otherValue.value = value
    onDeviceChange(value)
}

@Composable
fun otherValueField(
    otherValue: MutableState<String>,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    focusManager: FocusManager,
    onDeviceChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester?>
) {
    ManualFormCustomTextField(
        value = otherValue.value,
        label = stringResource(MR.strings.diagnostic_manual_test_answer)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        disabled = !enabled,
        onNext = remember(nextFieldFocused, focusManager) {
            {
                // An explicit next requester wins over moving focus in the Next direction; any
                // exception from either is logged and not rethrown.
                try {
                    if (nextFieldFocused != null)
                        nextFieldFocused.requestFocus()
                    else
                        focusManager.moveFocus(FocusDirection.Next)
                } catch (e: Exception) {
                    logger.i(e)
                }
            }
        },
        // Set focus provider
        onFocusProvider = remember {
            { requester: FocusRequester ->
                otherFocusRequester.value = requester
            }
        },
        onValueChange = remember(onDeviceChange) {
            { newValue ->
                onDeviceChange(newValue)
            }
        }
    )
}

fun displaySelector(
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    otherValue: MutableState<String>,
    value: String,
    isComment: Boolean = false
) { // remove or add from list
    // Toggles the entry: a value already present is removed, otherwise it is appended.
    if (selectedValues.value.contains(value))
        selectedValues.value.remove(value)
    else
        selectedValues.value.add(value)

    // Unless called for the free-text entry, any other-caption entry is dropped and its text
    // cleared, so regular options and the other entry never stay selected together.
    if (!isComment) {
        // remove other option and otherValue
        if (selectedValues.value.contains(otherCaption.id)) {
            selectedValues.value.remove(otherCaption.id)
            otherValue.value = ""
        }
    }
}

fun onOptionSelected(
    onOptionChange: (String, Boolean) -> Unit,
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    otherValue: MutableState<String>,
    value: String
) {
    onOptionChange(value, false)
    toggle.value = false
    // set selectedValues (remove other eventual options)
    if (value == "None")
        selectedValues.value.removeAll(selectedValues.value)
    else
        selectedValues.value.remove("None")

    displaySelector(selectedValues, otherCaption, otherValue, value)
}

fun onOtherOptionSelected(
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherValue: MutableState<String>,
    otherCaption: StringItem,
    value: String
) {
    toggle.value = true
    // The list is emptied before toggling, so it ends holding only the current free text (an empty
    // string if none was typed).
    selectedValues.value.removeAll(selectedValues.value)
    displaySelector(selectedValues, otherCaption, otherValue, otherValue.value, isComment = true)
}

fun onMenuOptionSelected(
    onOptionChange: (String, Boolean) -> Unit,
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    otherValue: MutableState<String>,
    value: String
) {
    onOptionChange(value, false)
    toggle.value = false
    // set selectedValues (remove other eventual options)
    if (value == "None")
        selectedValues.value.removeAll(selectedValues.value)
    else
        selectedValues.value.remove("None")

    displaySelector(selectedValues, otherCaption, otherValue, value)
}

fun onMenuOtherOptionSelected(
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    otherValue: MutableState<String>,
    value: String
) {
    toggle.value = true
    selectedValues.value.removeAll(selectedValues.value)
    // The list ends holding only the other-caption id; the typed text in otherValue is kept.
    displaySelector(selectedValues, otherCaption, otherValue, otherCaption.id, isComment = true)
}
