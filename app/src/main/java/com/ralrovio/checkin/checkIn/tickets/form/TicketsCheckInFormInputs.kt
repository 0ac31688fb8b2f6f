/*
 * Material-based inputs for the ticket check-in form. Each CheckInForm field is bound by showing
 * its current value and, on every keystroke, handing a copy with that one property replaced to
 * onFormChange. The fields are therefore controlled: what they show changes only when the caller
 * feeds the new form back in. The remaining inputs report plain values, such as a Boolean, a
 * StringItem or a String, and leave storing them to the caller.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.stringResource

// Inputs of the ticket check-in form (CheckInFormComposable), built on material fields.

/** The answers of a Yes/No question, in display order. */
val yesOrNoItems: List<Boolean> = listOf(true, false)

/**
 * Shows the form's password and reports every edit as a form copy with the new password. The focus
 * requester is read from the state's current value on each composition, so replacing that value
 * moves programmatic focus to the new requester. With a null onFormChange, typing leaves the field
 * unchanged.
 */
@Composable
fun PasswordInput(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)?
) = OutlinedTextField(
    value = checkInForm.password,
    onValueChange = { onFormChange?.invoke(checkInForm.copy(password = it)) },
    label = { Text(stringResource(MR.strings.checkins_device_manual_password_na)) },
    enabled = enabled,
    singleLine = true,
    modifier = Modifier.fillMaxWidth().focusRequester(passwordFocus.value),
)

/**
 * A null location shows as an empty field. After any edit the copy holds a non-null string, even
 * if that string has been cleared to "".
 */
@Composable
fun LocationInput(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)?
) = OutlinedTextField(
    value = checkInForm.location.orEmpty(),
    onValueChange = { onFormChange?.invoke(checkInForm.copy(location = it)) },
    label = { Text(stringResource(MR.strings.checkins_table_column_location)) },
    enabled = enabled,
    singleLine = true,
    modifier = Modifier.fillMaxWidth(),
)

/**
 * At least two lines tall, and the field grows with longer text. Every edit hands a copy with
 * mainProblem replaced.
 */
@Composable
fun MainProblemTextField(checkInForm: CheckInForm, enabled: Boolean, onFormChange: ((CheckInForm) -> Unit)?) =
    OutlinedTextField(
        value = checkInForm.mainProblem,
        onValueChange = { onFormChange?.invoke(checkInForm.copy(mainProblem = it)) },
        label = { Text(stringResource(MR.strings.checkins_test_manual_main_problem)) },
        enabled = enabled,
        minLines = 2,
        modifier = Modifier.fillMaxWidth(),
    )

/** A titled Yes/No question; [selected] is null while unanswered. */
@Composable
fun RadioButtonGroup(
    title: String,
    selected: Boolean?,
    options: List<Boolean>,
    enabled: Boolean,
    onSelected: (Boolean) -> Unit,
) {
    // The title sits above one row of radio buttons.
    Column {
        Text(title)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Buttons appear in the order of options; with yesOrNoItems, Yes comes first.
            options.forEach { option ->
                RadioButton(selected = selected == option, onClick = { onSelected(option) }, enabled = enabled)
                // The localized label is chosen from the Boolean alone, so any true option reads
                // Yes and any false option reads No.
                Text(
                    stringResource(if (option) MR.strings.checkins_device_manual_form_yes else MR.strings.checkins_device_manual_form_no),
                    modifier = Modifier.padding(end = 16.dp)
                )
            }
        }
    }
}

/** Preset answers shown as buttons; pressing one hands it to [onValueChange]. */
@Composable
fun PressOptionsTextField(
    modifier: Modifier = Modifier,
    values: List<StringItem>,
    enabled: Boolean,
    onValueChange: (StringItem) -> Unit,
) {
    // Every preset is laid out in a single row, in list order, with 8dp between buttons.
    Row(modifier) {
        values.forEach { item ->
            OutlinedButton(onClick = { onValueChange(item) }, enabled = enabled, modifier = Modifier.padding(end = 8.dp)) {
                Text(item.text)
            }
        }
    }
}

/** A labelled text field that reports when it gains or loses focus. */
@Composable
fun AutoCompleteTextField(
    modifier: Modifier = Modifier,
    labelText: String,
    text: String,
    enabled: Boolean,
    singleLine: Boolean,
    onTextChange: (String) -> Unit,
    imeAction: ImeAction = ImeAction.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    keyboardType: KeyboardType = KeyboardType.Text,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    onVisibilityChanged: (Boolean) -> Unit = {},
    focusRequester: FocusRequester? = null,
) = OutlinedTextField(
    value = text,
    onValueChange = onTextChange,
    label = { Text(labelText) },
    enabled = enabled,
    singleLine = singleLine,
    keyboardOptions = KeyboardOptions(capitalization = capitalization, keyboardType = keyboardType, imeAction = imeAction),
    keyboardActions = keyboardActions,
    modifier = modifier
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .onFocusChanged { onVisibilityChanged(it.isFocused) },
)

/** Free text of several lines (accessories left with the device). */
@Composable
fun CheckInFormMultipleInputField(label: String, value: String, enabled: Boolean, updateAccessories: (String) -> Unit) =
    OutlinedTextField(
        value = value,
        onValueChange = updateAccessories,
        label = { Text(label) },
        enabled = enabled,
        minLines = 2,
        modifier = Modifier.fillMaxWidth(),
    )

/**
 * A thin pass-through to the material Button that exposes only onClick, enabled, modifier and
 * content.
 */
@Composable
fun ButtonFilled(onClick: () -> Unit, enabled: Boolean = true, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) =
    Button(onClick = onClick, enabled = enabled, modifier = modifier, content = content)

/** The text with its first letter upper-cased ("pattern lock" -> "Pattern lock"). */
internal fun String.capitalized(): String = replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
