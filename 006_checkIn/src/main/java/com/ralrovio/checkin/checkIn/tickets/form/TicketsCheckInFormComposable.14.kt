package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
 * Multi-select row of option buttons with an optional "other" button whose comment field opens
 * below. By default the "other" option has id "Other", and its caption is the localized text with
 * the first letter capitalized, so "other" becomes "Other". The placeholder is capitalized the
 * same way.
 */
@Composable
fun MultipleSelector(
    valuesList: List<String>,
    otherValue: String,
    title: String,
    otherText: String? = "",
    otherCaption: StringItem = StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other)
        .replaceFirstChar { if(it.isLowerCase()) it.titlecase() else it.toString() }),
    otherPlaceHolder: String? = stringResource(MR.strings.diagnostic_manual_test_answer)
        ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
    firstRow: List<StringItem>,
    secondRow: List<StringItem> = listOf(),
    showOtherInFirstRow: Boolean = false,
    showOtherInSecondRow: Boolean = false,
    enabled: Boolean,
    nextFieldFocused: FocusRequester? = null,
    onCommentChange: (String) -> Unit,
    onOptionSelected: (List<String>) -> Unit,
) {
    val toggle = remember { mutableStateOf(false) }
    // remember runs its block once, so only the first valuesList is used. Later changes to
    // valuesList are not picked up. Mutating this MutableList in place does not by itself trigger
    // recomposition, because the state object still holds the same list.
    val selectedValues =  remember { mutableStateOf(valuesList.toMutableList()) }
    val isFocused = remember { mutableStateOf(false) }
    // The requester is kept across recompositions, so the comment field and the "other" button's
    // next-focus action always refer to the same instance.
    val otherFocusRequester = remember { mutableStateOf(FocusRequester()) }
    val focusManager = LocalFocusManager.current

    // The "other" option counts as selected by its id, not its caption, so localized captions
    // don't affect the check.
    val isOtherOption = selectedValues.value.contains(otherCaption.id)
    // A disabled selector never shows the focused title colour.
    if (!enabled) isFocused.value = false
    if (isOtherOption) {
        // Selecting the "other" option always opens the comment field on the next composition.
        // Nothing in this branch closes it again; the add on the next line finds the id already
        // present, so the list is left unchanged.
        toggle.value = true
        if (!selectedValues.value.contains(otherCaption.id)) selectedValues.value.add(otherCaption.id)
    }

    Row(modifier = Modifier.fillMaxWidth()) {
        Column {
            Row {
                Column {
                    // The fixed 175dp title width makes the option buttons of every selector start
                    // at the same horizontal position. Long titles are cut with an ellipsis
                    // instead of pushing the buttons aside.
                    Row(modifier = Modifier.width(175.dp)) {
                        Text(
                            text = title,
                            modifier = Modifier,
                            color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                            fontSize = 15.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = Roboto.regular,
                            letterSpacing = (-0.048).sp,
                            lineHeight = 18.sp,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                Column (modifier = Modifier.padding(start = 31.dp)) {
                    Row {
                        // Regular options get no onNextFocus, so only the "other" button sends
                        // focus into the comment field.
                        firstRow.forEach {
                            Column(modifier = Modifier.padding(end = 12.dp)) {
                                ButtonMultipleSelection(
                                    option = it,
                                    selectedValues = selectedValues.value,
                                    enabled = enabled,
                                    focusChanged = { onFocusChanged(isFocused, it) },
                                    onOtherOptionToggled = { value ->
                                        onOtherOptionToggled(
                                            toggle,
                                            selectedValues,
                                            otherCaption,
                                            onOptionSelected,
                                            value
                                        )
                                    }
                                )
                            }
                        }

                        // The "other" button may sit at the end of either row. If both flags are
                        // set, it appears in both, and both buttons share the same toggle and
                        // selection.
                        if (showOtherInFirstRow) {
                            Column(modifier = Modifier.padding(end = 12.dp)) {
                                ButtonMultipleSelection(
                                    option = otherCaption,
                                    selectedValues = selectedValues.value,
                                    enabled = enabled,
                                    onNextFocus = {
                                        try {
                                            // Moving on from the "other" button leads into its
                                            // comment field while that field is open. Otherwise
                                            // focus goes to nextFieldFocused if the caller gave
                                            // one, or else to the next focusable item.
                                            if (toggle.value) {
                                                otherFocusRequester.value.requestFocus()
                                            } else {
                                                if (nextFieldFocused != null) {
                                                    nextFieldFocused.requestFocus()
                                                } else {
                                                    focusManager.moveFocus(FocusDirection.Next)
                                                }
                                            }
                                        } catch (exc: Exception) {
                                            logger.i(exc)
                                            focusManager.moveFocus(FocusDirection.Next)
                                        }
                                    },
                                    focusChanged = {
                                        onFocusChangedForOther(
                                            isFocused,
                                            it
                                        )
                                    },
                                    onOtherOptionToggled = { value ->
                                        onOtherOptionToggledForOther(
                                            toggle,
                                            selectedValues,
                                            otherCaption,
                                            onOptionSelected,
                                            value
                                        )
                                    }
                                )
                            }
                        }
                    }

                    // The second row is laid out only if it has options or is asked to show
                    // "other". Otherwise no empty row and its 10dp top padding are added.
                    if (secondRow.isNotEmpty() || showOtherInSecondRow) {
                        Row(modifier = Modifier.padding(top = 10.dp)) {
                            secondRow.forEach {
                                Column(modifier = Modifier.padding(end = 12.dp)) {
                                    ButtonMultipleSelection(
                                        option = it,
                                        selectedValues = selectedValues.value,
                                        enabled = enabled,
                                        focusChanged = {
                                            onFocusChangedInSecondRow(
                                                isFocused,
                                                it
                                            )
                                        },
                                        onOtherOptionToggled = { value ->
                                            onOtherOptionToggledInSecondRow(
                                                toggle,
                                                selectedValues,
                                                otherCaption,
                                                onOptionSelected,
                                                value
                                            )
                                        }
                                    )
                                }
                            }

                            if (showOtherInSecondRow) {
                                // This assignment runs during composition and overrides the forced
                                // true above. Whether the comment field is shown then depends only
                                // on whether otherCaption.id is in the selection.
                                Column(modifier = Modifier.padding(end = 12.dp)) {
                                    // Keep the toggle in sync with whether the "other" option is selected
                                    toggle.value = selectedValues.value.contains(otherCaption.id)

                                    ButtonMultipleSelection(
                                        option = otherCaption,
                                        selectedValues = selectedValues.value,
                                        enabled = enabled,
                                        onNextFocus = {
                                            try {
                                                if (toggle.value) {
                                                    otherFocusRequester.value.requestFocus()
                                                } else {
                                                    if (nextFieldFocused != null) {
                                                        nextFieldFocused.requestFocus()
                                                    } else {
                                                        focusManager.moveFocus(FocusDirection.Next)
                                                    }
                                                }
                                            } catch (exc: Exception) {
                                                logger.i(exc)
                                                focusManager.moveFocus(FocusDirection.Next)
                                            }
                                        },
                                        focusChanged = {
                                            onFocusChangedForSecondRowOther(
                                                isFocused,
                                                it
                                            )
                                        },
                                        onOtherOptionToggled = { value ->
                                            onOtherOptionToggledForSecondRowOther(
                                                toggle,
                                                selectedValues,
                                                otherCaption,
                                                onOptionSelected,
                                                value
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // The comment field content receives the shared focus state and the requester that the
            // "other" buttons target.
            ToggleComposable(
                toggle = toggle.value
            ) {
                toggleComposableContent(
                    isFocused,
                    otherText,
                    enabled,
                    otherValue,
                    otherPlaceHolder,
                    nextFieldFocused,
                    onCommentChange,
                    otherFocusRequester
                )
            }
        }
    }
}
