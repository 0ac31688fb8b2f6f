package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource

private val logger = Logger("CheckManualTestForm")

/**
 * This is a single-choice question shown either as buttons or as up to two rows of radios, with an
 * optional free-text "other" answer. Every change goes out through onDeviceChange.
 */
@Composable
fun CheckInFormButtonSelector(
    value: String,
    title: String,
    otherText: String,
    otherPlaceHolder: String,
    otherCaption: StringItem,
    firstRow: List<String>,
    secondRow: List<String>,
    showOtherInFirstRow: Boolean,
    showOtherInSecondRow: Boolean,
    enabled: Boolean,
    otherInFirstRowOrientation: String,
    setFocus: Boolean,
    buttonMode: Boolean,
    optionsButtonMode: List<StringItem>,
    buttonWidth: Dp,
    buttonHeight: Dp,
    onFocus: ((Boolean) -> Unit)? = null,
    nextFieldFocused: FocusRequester?,
    moreDetailsIsFocused: Boolean,
    onRequestDetailsFocused: () -> Unit,
    onDeviceChange: (String) -> Unit,
) {
    val isFocused = remember { mutableStateOf(false) }
    // The "other" option starts selected when a prefilled free-text answer exists. Like
    // otherValue, it is seeded only once, because remember has no key.
    val toggle = remember { mutableStateOf(otherText.isNotEmpty()) }
    val otherValue = remember { mutableStateOf(otherText) }
    val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }
    val focusManager = LocalFocusManager.current

    // This runs on every recomposition while the details field holds focus, and it keeps this
    // selector's focus flag cleared.
    if (moreDetailsIsFocused) isFocused.value = false

    Column(modifier = Modifier.fillMaxWidth()) {
        DisplayTextTitledCompose(
            title = title,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            onFocus = {
                isFocused.value = it
                onFocus?.invoke(it)
            },
            enabled = true,
            singleStyle = true,
        )

        if (buttonMode) {
            Row(
                modifier = Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping a button clears the "other" toggle, copies the option id into the
                // free-text state and reports that id, not the displayed text.
                optionsButtonMode.forEach { option ->
                    ButtonSelection(
                        value = option,
                        currentValue = value,
                        enabled = enabled,
                        onTab = onRequestDetailsFocused,
                        setFocus = setFocus,
                        onFocus = {
                            isFocused.value = it
                            onFocus?.invoke(it)
                        },
                        onClick = {
                            toggle.value = false
                            otherValue.value = it
                            onDeviceChange(it)
                        },
                    )
                }
            }
        } else {
            // This field is rendered only as the content of an "other" Radio, so it is visible
            // only where one of the show-other flags applies.
            val otherField: @Composable () -> Unit = {
                ManualFormCustomTextField(
                    value = otherValue.value,
                    placeHolder = otherPlaceHolder.ifBlank {
                        // The placeholder falls back to the localized answer text with its first
                        // letter capitalized, and only when the given placeholder is blank.
                        stringResource(MR.strings.diagnostic_manual_test_answer).replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        }
                    },
                    disabled = !enabled,
                    onNext = remember(nextFieldFocused, focusManager) {
                        {
                            // An explicit next requester takes priority; otherwise focus moves to
                            // the next field in order. Any exception from the focus request is
                            // logged at info level and swallowed, so pressing the keyboard's next
                            // action never fails the form.
                            try {
                                if (nextFieldFocused != null) nextFieldFocused.requestFocus() else focusManager.moveFocus(
                                    FocusDirection.Next,
                                )
                            } catch (e: Exception) {
                                logger.i(e)
                            }
                        }
                    },
                    focusRequester = remember { { otherFocusRequester.value = it } },
                    onChange = remember(onDeviceChange) { { newValue -> onDeviceChange(newValue) } },
                )
            }

            // Rows are drawn only when they have options, so showOtherInFirstRow does nothing when
            // firstRow is empty.
            if (firstRow.isNotEmpty()) {
                Row(
                    modifier = Modifier.padding(top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // In the first row, "other" comes before the regular options and uses the
                    // caller's orientation. In the second row it comes after them and always uses
                    // "Row".
                    if (showOtherInFirstRow) {
                        // Selection follows toggle rather than value, so "other" stays marked
                        // while the user types. Choosing it sends "" so no earlier answer remains
                        // until text is entered.
                        Radio(
                            title = otherCaption.text.ifEmpty { null },
                            value = otherCaption.id,
                            selectedValue = if (toggle.value) otherCaption.id else "",
                            orientation = otherInFirstRowOrientation,
                            disabled = !enabled,
                            onFocus = {
                                isFocused.value = it
                                onFocus?.invoke(it)
                            },
                            content = otherField,
                            onSelected = {
                                toggle.value = true
                                onDeviceChange("")
                            },
                        )
                    }

                    firstRow.forEach { valueOption ->
                        Radio(
                            title = valueOption,
                            value = valueOption,
                            selectedValue = value,
                            orientation = "Row",
                            disabled = !enabled,
                            onFocus = {
                                isFocused.value = it
                                onFocus?.invoke(it)
                            },
                            content = null,
                            onSelected = { onDeviceChange(it) },
                        )
                    }
                }
            }

            if (secondRow.isNotEmpty()) {
                Row(
                    modifier = Modifier.padding(top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    secondRow.forEach { valueOption ->
                        Radio(
                            title = valueOption,
                            value = valueOption,
                            selectedValue = value,
                            orientation = "Row",
                            disabled = !enabled,
                            onFocus = {
                                isFocused.value = it
                                onFocus?.invoke(it)
                            },
                            content = null,
                            onSelected = { onDeviceChange(it) },
                        )
                    }

                    if (showOtherInSecondRow) {
                        Radio(
                            title = otherCaption.text.ifEmpty { null },
                            value = otherCaption.id,
                            selectedValue = if (toggle.value) otherCaption.id else "",
                            orientation = "Row",
                            disabled = !enabled,
                            onFocus = {
                                isFocused.value = it
                                onFocus?.invoke(it)
                            },
                            content = otherField,
                            onSelected = {
                                toggle.value = true
                                onDeviceChange("")
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Opt-in is required because onPointerEvent is an experimental Compose UI API.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ButtonSelection(
    value: StringItem,
    currentValue: String,
    enabled: Boolean,
    onTab: () -> Unit = {},
    setFocus: Boolean = false,
    focusRequester: FocusRequester? = null,
    removeFocus: Boolean = false,
    onFocus: ((Boolean) -> Unit)? = null,
    onClick: (String) -> Unit,
) {
    // Background switches between the highlighted and the idle tint on hover and focus
    var color by remember { mutableStateOf(Color(0xFFEFEFEF)) }
    val isHovered = remember { mutableStateOf(false) }
    val isFocused = remember { mutableStateOf(false) }
    // The caller's requester is used when given; otherwise a locally remembered one is used.
    val fRequester = focusRequester ?: remember { FocusRequester() }

    Button(
        onClick = { onClick(value.id) },
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(backgroundColor = color),
        modifier = Modifier
            .focusRequester(fRequester)
            .onPointerEvent(PointerEventType.Enter) {
                color = Color(0xFFEBEDFF)
                isHovered.value = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                // When the pointer leaves, the highlight stays if the button still holds focus.
                color = if (isFocused.value) Color(0xFFEBEDFF) else Color(0xFFEFEFEF)
                isHovered.value = false
            }
            .onFocusChanged {
                // Gaining focus always highlights the button. removeFocus only suppresses the
                // focused flag and the onFocus(true) callback, while losing focus always reports
                // false.
                color = if (it.isFocused) {
                    if (!removeFocus) {
                        isFocused.value = true
                        onFocus?.invoke(true)
                    }
                    Color(0xFFEBEDFF)
                } else {
                    isFocused.value = false
                    onFocus?.invoke(false)
                    Color(0xFFEFEFEF)
                }
            },
    ) {
        Text(
            text = value.text,
            color = Color(0xFF434343),
            fontSize = 15.sp,
            fontWeight = FontWeight.W400,
            fontFamily = Roboto.light,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis,
        )
    }

    if (setFocus) {
        // The effect is keyed on Unit, so focus is requested once when setFocus first becomes
        // true, not on every recomposition. There is nothing to undo on dispose.
        DisposableEffect(Unit) {
            if (!removeFocus) {
                fRequester.requestFocus()
            }
            onDispose { }
        }
    }
}

/**
 * This is a multi-choice question with checkboxes. The full selection is reported on every change.
 */
@Composable
fun MultipleSelector(
    values: List<String>,
    otherCaption: StringItem,
    firstRow: List<String>,
    secondRow: List<String>,
    showOtherInFirstRow: Boolean,
    showOtherInSecondRow: Boolean,
    enabled: Boolean,
    onOptionSelected: (List<String>) -> Unit,
) {
    val isFocused = remember { mutableStateOf(false) }
    // The list is copied once and then edited in place, and the same instance goes to
    // onOptionSelected on every change. Later changes to values do not reach it, because remember
    // has no key.
    val selectedValues = remember { mutableStateOf(values.toMutableList()) }
    // The "other" checkbox starts checked when the initial values already contain its id.
    val toggle = remember { mutableStateOf(selectedValues.value.contains(otherCaption.id)) }

    // "None" excludes every other choice; picking anything else drops "None"
    fun displaySelector(value: String) {
        // Picking "None" empties the list and then falls through to the add branch, so it always
        // ends as exactly ["None"]. For example, ["A","B"] becomes ["None"], and tapping "None"
        // again keeps ["None"].
        if (value == "None") {
            toggle.value = false
            selectedValues.value.removeAll(selectedValues.value)
        } else {
            // Any other choice drops "None" first. For example, ["None"] plus "A" gives ["A"].
            selectedValues.value.remove("None")
        }
        // Choosing an item that is already present removes it. The "other" flag is recalculated
        // only on removal.
        if (selectedValues.value.contains(value)) {
            selectedValues.value.remove(value)
            toggle.value = selectedValues.value.contains(otherCaption.id)
        } else {
            selectedValues.value.add(value)
        }
        onOptionSelected(selectedValues.value)
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            firstRow.forEach { valueOption ->
                CheckBox(
                    title = valueOption,
                    checked = selectedValues.value.contains(valueOption),
                    disabled = !enabled,
                    onFocus = { isFocused.value = it },
                    onSelected = { displaySelector(it) },
                )
            }
            if (showOtherInFirstRow) {
                // The "other" checkbox is titled with the caption id. Its checked flag is set from
                // the current membership before displaySelector flips that membership.
                CheckBox(
                    title = otherCaption.id,
                    checked = toggle.value,
                    disabled = !enabled,
                    onFocus = { isFocused.value = it },
                    onSelected = {
                        toggle.value = !selectedValues.value.contains(it)
                        displaySelector(it)
                    },
                )
            }
        }

        // Unlike the single-choice selector, both rows here are drawn even when empty.
        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            secondRow.forEach { valueOption ->
                CheckBox(
                    title = valueOption,
                    checked = selectedValues.value.contains(valueOption),
                    disabled = !enabled,
                    onFocus = { isFocused.value = it },
                    onSelected = { displaySelector(it) },
                )
            }
            if (showOtherInSecondRow) {
                CheckBox(
                    title = otherCaption.id,
                    checked = toggle.value,
                    disabled = !enabled,
                    onFocus = { isFocused.value = it },
                    onSelected = {
                        toggle.value = !selectedValues.value.contains(it)
                        displaySelector(it)
                    },
                )
            }
        }
    }
}
