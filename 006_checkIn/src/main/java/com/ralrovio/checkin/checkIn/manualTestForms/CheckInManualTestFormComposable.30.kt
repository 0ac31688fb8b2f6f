package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource

private val logger = Logger("CheckManualTestForm")

/**
 * Multi-select answer row: a title, one or two rows of option buttons, an optional "other" option
 * placed in either row by the show flags, and a comment field tied to toggle.
 */
@Composable
fun manualTestFormMultipleSelectorV2(
    valuesList: List<String>,
    otherValue: String,
    title: String,
    otherText: String? = "",
    otherCaption: StringItem? = StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
    otherPlaceHolder: String? = stringResource(MR.strings.diagnostic_manual_test_answer).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
    firstRow: List<StringItem>,
    secondRow: List<StringItem>? = emptyList(),
    showOtherInFirstRow: Boolean = false,
    showOtherInSecondRow: Boolean = false,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    onCommentChange: (String) -> Unit,
    onOptionSelected: (items: List<String>) -> Unit
) {
    val toggle = remember { mutableStateOf(false) }
    // Seeded from valuesList on first composition only; remember has no key, so later changes to
    // valuesList do not reset the selection.
    val selectedValues = remember { mutableStateOf(valuesList.toMutableList()) }
    val isFocused = remember { mutableStateOf(false) }
    // One FocusRequester kept for the composable's lifetime; it is handed to the comment content
    // so moveFocus can target that field.
    val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }
    val focusManager = LocalFocusManager.current
    // otherCaption must be non-null; passing null explicitly throws here, although the default is
    // a non-null item.
    val isOtherOption = selectedValues.value.contains(otherCaption!!.id)

    // While enabled is false the title never shows the focused colour, since focus is cleared on
    // each recomposition.
    if (!enabled) isFocused.value = false

    // Whenever the other id is in the selection the comment field is forced open; this path only
    // ever sets toggle to true, never back to false.
    if (isOtherOption) {
        toggle.value = true
        if (!selectedValues.value.contains(otherCaption!!.id)) selectedValues.value.add(otherCaption!!.id)
    }

    Row(Modifier.fillMaxWidth()) {
        Column {
            Row(verticalAlignment = Alignment.Top) {
                Column {
                    // Title width is fixed at 175dp and long titles are ellipsized, so the option
                    // columns start at the same offset in every row.
                    Row(Modifier.width(175.dp)) {
                        Text(
                            title,
                            color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.regular,
                            letterSpacing = (-0.048).sp,
                            lineHeight = 18.sp,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Column(Modifier.padding(start = 31.dp)) {
                        Row {
                            firstRow.forEach {

                                Column(Modifier.padding(end = 12.dp)) {
                                    // No keys: isFocused is a remembered holder, so the same
                                    // lambda stays valid for the whole composition.
                                    val onFocusChange = remember { { focused: Boolean ->
                                        firstRowFocusChanged(isFocused, focused)
                                    } }
                                    // toggle and selectedValues are remembered holders that keep
                                    // their identity, so only otherCaption and onOptionSelected
                                    // need to rebuild this callback.
                                    val onOptionChange = remember(otherCaption, onOptionSelected) {
                                        { x: String ->
                                            firstRowOptionSelected(
                                                toggle,
                                                selectedValues,
                                                otherCaption,
                                                onOptionSelected,
                                                x
                                            )
                                        }
                                    }
                                    buttonMultipleSelection(
                                        item = it,
                                        selectedValues = selectedValues.value,
                                        enabled = enabled,
                                        onFocusChange = onFocusChange,
                                        onOptionChange = onOptionChange
                                    )
                                }

                            }
                            if (showOtherInFirstRow) Column(Modifier.padding(end = 12.dp)) {

                                // Focus the "other" text field when it is shown, otherwise move on to the next field.
                                val moveFocus: () -> Unit = remember(nextFieldFocused, focusManager) {
                                    {
                                        // requestFocus throws when its FocusRequester is not
                                        // attached to a composed field, which can happen while the
                                        // comment field is hidden; the catch logs it and falls
                                        // back to moving focus to the next field.
                                        try {
                                            if (toggle.value) otherFocusRequester.value.requestFocus()
                                            else if (nextFieldFocused != null) nextFieldFocused.requestFocus() else focusManager.moveFocus(
                                                FocusDirection.Next
                                            )
                                        } catch (e: Exception) {
                                            logger.i(e)
                                            focusManager.moveFocus(FocusDirection.Next)
                                        }
                                    }
                                }
                                val onFocusChange = remember { { focused: Boolean -> otherFocusChanged(isFocused, focused) } }
                                val onOptionChange = remember(otherCaption, onOptionSelected) { { x: String -> otherOptionSelected(toggle, selectedValues, otherCaption, onOptionSelected, x) } }
                                buttonMultipleSelection(
                                    item = otherCaption,
                                    selectedValues = selectedValues.value,
                                    enabled = enabled,
                                    onFocus = moveFocus,
                                    onFocusChange = onFocusChange,
                                    onOptionChange = onOptionChange
                                )

                            }
                        }
                        // secondRow must be non-null; null throws here. The row is drawn when it
                        // has items or when "other" is placed in it, so "other" alone can form the
                        // second row.
                        if (secondRow!!.isNotEmpty() || showOtherInSecondRow) {
                            Row(Modifier.padding(top = 10.dp)) {
                                secondRow.forEach {
                                    Column(Modifier.padding(end = 12.dp)) {
                                        val onFocusChange = remember { { focused: Boolean -> secondRowFocusChanged(isFocused, focused) } }
                                        val onOptionChange = remember(otherCaption, onOptionSelected) {
                                            { x: String ->
                                                secondRowOptionSelected(
                                                    toggle,
                                                    selectedValues,
                                                    otherCaption,
                                                    onOptionSelected,
                                                    x
                                                )
                                            }
                                        }
                                        buttonMultipleSelection(
                                            item = it,
                                            selectedValues = selectedValues.value,
                                            enabled = enabled,
                                            onFocusChange = onFocusChange,
                                            onOptionChange = onOptionChange
                                        )
                                    }
                                }
                                if (showOtherInSecondRow) Column(Modifier.padding(end = 12.dp)) {
                                    // Unlike the check near the top, this resyncs toggle with the
                                    // selection on every recomposition, so it can also close the
                                    // comment field; it only runs when "other" is shown in the
                                    // second row.
                                    toggle.value = selectedValues.value.contains(otherCaption!!.id)
                                    // Focus the "other" text field when it is shown, otherwise move on to the next field.
                                    val moveFocus: () -> Unit = remember(nextFieldFocused, focusManager) {
                                        {
                                            try {
                                                if (toggle.value) otherFocusRequester.value.requestFocus()
                                                else if (nextFieldFocused != null) nextFieldFocused.requestFocus() else focusManager.moveFocus(
                                                    FocusDirection.Next
                                                )
                                            } catch (e: Exception) {
                                                logger.i(e)
                                                focusManager.moveFocus(FocusDirection.Next)
                                            }
                                        }
                                    }
                                    val onFocusChange = remember {
                                        { focused: Boolean -> secondRowOtherFocusChanged(isFocused, focused) }
                                    }
                                    val onOptionChange = remember(otherCaption, onOptionSelected) {
                                        { x: String ->
                                            secondRowOtherOptionSelected(
                                                toggle,
                                                selectedValues,
                                                otherCaption,
                                                onOptionSelected,
                                                x
                                            )
                                        }
                                    }
                                    buttonMultipleSelection(
                                        item = otherCaption,
                                        selectedValues = selectedValues.value,
                                        enabled = enabled,
                                        onFocus = moveFocus,
                                        onFocusChange = onFocusChange,
                                        onOptionChange = onOptionChange
                                    )

                                }
                            }
                        }
                    }
                }
            }
            // toggle.value is the only input deciding the comment content, so any path that
            // changes the selection of "other" must also update toggle.
            ToggleComposable(toggle.value) {
                toggleCommentContent(isFocused, otherText, enabled, otherValue, otherPlaceHolder, nextFieldFocused, onCommentChange, otherFocusRequester)
            }
        }
    }
}
