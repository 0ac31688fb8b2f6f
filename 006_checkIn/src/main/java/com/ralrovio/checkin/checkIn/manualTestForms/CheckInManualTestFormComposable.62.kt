package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.stringResource

// Free-text field for the "other" answer of the multiple selector
@Composable
private fun manualTestFormOtherAnswerField(otherValue: MutableState<String>, enabled: Boolean, maxLength: Int, onOptionChange: (String, Boolean) -> Unit) {
    ManualFormCustomTextField(
        text = otherValue.value,
        caption = stringResource(MR.strings.diagnostic_manual_test_answer).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        },
        isEnabled = !enabled,
        isError = false,
        onChange = remember(onOptionChange) { { it: String -> onOptionChange(it, true) } },
        maxLength = maxLength
    )
}

// "None" clears every other choice; any other value drops "None"
private fun displaySelector(
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    onOptionSelected: (List<String>) -> Unit,
    value: String
) {
    // Choosing "None" empties the list, so the check below always re-adds it: "None" ends up the
    // only entry and picking it again never deselects it.
    if (value == "None") {
        toggle.value = false
        selectedValues.value.removeAll(selectedValues.value)
    } else {
        selectedValues.value.remove("None")
    }

    // Picking an already selected value removes it; otherwise it is added.
    if (selectedValues.value.contains(value)) {
        selectedValues.value.remove(value)
        // After a removal the toggle stays on only while the "other" option is still selected.
        toggle.value = selectedValues.value.contains(otherCaption.id)
    } else {
        selectedValues.value.add(value)
    }
    // Passes the same mutable list the state holds.
    onOptionSelected(selectedValues.value)
}

private fun onToggleSelected(
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    onOptionSelected: (List<String>) -> Unit,
    text: String
) {
    // The toggle turns on when the text is about to be added.
    toggle.value = !selectedValues.value.contains(text)
    displaySelector(toggle, selectedValues, otherCaption, onOptionSelected, text)
}

private fun setFocused(isFocused: MutableState<Boolean>, focused: Boolean) {
    isFocused.value = focused
}
