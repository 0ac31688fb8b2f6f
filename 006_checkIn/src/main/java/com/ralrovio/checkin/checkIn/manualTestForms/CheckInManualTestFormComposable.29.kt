package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.pluralStringResource
import dev.icerock.moko.resources.compose.stringResource

// Multiple-selector form field: a title, one or two rows of option buttons and an optional
// free-text "other" option shown in a toggle section.
@Composable
fun manualTestFormMultipleSelector(
    valuesList: List<String>,
    title: String,
    otherText: String? = "",
    otherCaption: StringItem? = StringItem(
        "Other",
        stringResource(MR.strings.checkins_device_manual_form_other)
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    ),
    firstRow: List<StringItem>,
    secondRow: List<StringItem>? = emptyList(),
    showOtherInFirstRow: Boolean = false,
    showOtherInSecondRow: Boolean = false,
    enabled: Boolean,
    maxLength: Int = 0,
    onOptionChange: (String, Boolean) -> Unit,
) {
    // These states are remembered without keys, so only the first valuesList seeds them. Later
    // changes to valuesList do not reset the selection.
    val toggle = remember { mutableStateOf(false) }
    val otherValue = remember { mutableStateOf("") }
    val selectedValues = remember { mutableStateOf(valuesList.toMutableList()) }

    // A single stored value that matches no option id in either row is taken as free text typed
    // into "other". secondRow must not be null, and neither may otherCaption when this holds.
    val isOtherOption = valuesList.size == 1 &&
            firstRow.count { valuesList.contains(it.id) } == 0 &&
            secondRow!!.count { valuesList.contains(it.id) } == 0
    // This runs on every recomposition while the condition holds, not just the first. Each pass
    // re-applies the stored text, reopens the toggle and adds otherCaption.id to the selection
    // again.
    if (isOtherOption && valuesList.isNotEmpty()){
        selectedValues.value.add(otherCaption!!.id)
        otherValue.value = valuesList.firstOrNull()?: ""
        toggle.value = true
    }

    Row (
        modifier = Modifier.fillMaxWidth()
    ) {
        Column {
            Row {
                Column {
                    Row(
                        modifier = Modifier.width(175.dp)
                    ) {
                        Text(
                            text = title,
                            color = Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.regular,
                            letterSpacing = (-0.048).sp,
                            lineHeight = 18.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                Column (
                    modifier = Modifier.padding(start = 31.dp)
                ) {
                    Row {
                        firstRow.forEach { it ->
                            Column (modifier = Modifier.padding(end = 12.dp)) {
                                // Choosing a regular option replaces the whole selection with that
                                // one id, so only one option stays selected. It also clears and
                                // hides the "other" text and reports an empty value. If
                                // otherCaption is null, regular buttons change nothing.
                                buttonMultipleSelection(it, selectedValues.value, enabled) { optionId ->
                                    if (otherCaption != null && optionId != otherCaption.id) {
                                        otherValue.value = ""
                                        toggle.value = false
                                        selectedValues.value = mutableListOf(optionId)
                                        onOptionChange("", true)
                                        selectedValues.value.remove(otherCaption.id)
                                    }
                                }
                            }
                        }
                        if (showOtherInFirstRow) {
                            Column(modifier = Modifier.padding(end = 12.dp)) {
                                // The "other" button only opens or closes the text section. It
                                // keeps the typed text and does not call onOptionChange, so
                                // nothing is reported until the user types.
                                buttonMultipleSelection(otherCaption!!, selectedValues.value, enabled) {
                                    otherValue.value = otherValue.value
                                    toggle.value = !toggle.value
                                    selectedValues.value.remove(otherCaption.id)
                                }
                            }
                        }
                    }
                    // The second row is laid out only when it has options or hosts the "other"
                    // button.
                    if (secondRow!!.isNotEmpty() || showOtherInSecondRow) {
                        Row(
                            modifier = Modifier.padding(top = 10.dp)
                        ) {
                            secondRow.forEach {
                                Column(
                                    modifier = Modifier.padding(end = 12.dp)
                                ) {
                                    // This behaves the same as the first-row handler, so a choice
                                    // in either row replaces the selection.
                                    buttonMultipleSelection(it, selectedValues.value, enabled) { optionId ->
                                        if (otherCaption != null && optionId != otherCaption.id) {
                                            otherValue.value = ""
                                            toggle.value = false
                                            selectedValues.value = mutableListOf(optionId)
                                            onOptionChange("", true)
                                            selectedValues.value.remove(otherCaption.id)
                                        }
                                    }
                                }
                            }
                            if (showOtherInSecondRow) {
                                Column(modifier = Modifier.padding(end = 12.dp)) {
                                    buttonMultipleSelection(otherCaption!!, selectedValues.value, enabled) {
                                        otherValue.value = otherValue.value
                                        toggle.value = !toggle.value
                                        selectedValues.value.remove(otherCaption.id)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The free-text field is visible only while the toggle is open. Every keystroke
            // reports the full current text.
            ToggleComposable(toggleState = toggle.value) {
                Column (
                    modifier = Modifier.padding(start = 22.dp)
                ) {
                    uiEntryTextField(
                        uiEntryState = InputFieldState(
                            value = otherValue.value,
                            maxLength = maxLength,
                            enabled = enabled,
                            elementName = otherText ?: "",
                            isDarkTheme = false,
                        ),
                        onTextChange = {
                            otherValue.value = it
                            onOptionChange(it, true)
                        }
                    )
                    // A maxLength of 0 or less hides the limit label. With maxLength 50 the
                    // caption reads the max-length label, then 50, then the plural form of
                    // "characters" for 50.
                    if (maxLength > 0) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(end = 8.dp),
                            horizontalArrangement = Arrangement.End
                        ) {
                            OutlinedUiLabel3(
                                caption = "${stringResource(MR.strings.checkins_maxLength)} $maxLength ${
                                    pluralStringResource(
                                        MR.plurals.checkins_characters,
                                        maxLength
                                    ).localized()
                                }",
                                disabled = !enabled
                            )
                        }
                    }
                }
            }
        }
    }
}
