package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DevicePasswordTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import dev.icerock.moko.resources.compose.stringResource

/*** Internal functions ***/

private fun setLocationFocused(
    locationIsFocused: MutableState<Boolean>,
    location: Boolean,
) {
    locationIsFocused.value = location
}

private fun onLocationChanged(
    onFormChange: ((CheckInForm) -> Unit)?,
    checkInForm: CheckInForm,
    location: String
) {
    // With a null onFormChange the edit is dropped and the field keeps its old value.
    onFormChange?.invoke(checkInForm.copy(location = location))
}

// Switching the password type clears the current password.
private fun onPasswordTypeChanged(
    onFormChange: ((CheckInForm) -> Unit)?,
    checkInForm: CheckInForm,
    type: String
) {
    onFormChange?.invoke(
        checkInForm.copy(
        password = "",
        passwordType = DevicePasswordTypes.toEnumType(type)))
}

/**
 * Password field for the first type. The field is controlled: it always shows
 * checkInForm.password, so typing only takes effect if onFormChange feeds the copied form back.
 */
@Composable
private fun PasswordTypeFieldFirst(
    checkInForm: CheckInForm,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester?>,
    onFormChange: ((CheckInForm) -> Unit)?,
    passwordIsFocused: MutableState<Boolean>
) {
    // The focus lambda is remembered without a key, so it keeps writing to the passwordIsFocused
    // passed on first composition. onValueChange is keyed on checkInForm so each edit copies the
    // latest form. Without that key it would copy a stale form and undo other fields' edits.
    ManualFormCustomTextField(
        value = checkInForm.password,
        placeholder = stringResource(resource = MR.strings.checkins_device_manual_password_na),
        readOnly = !enabled,
        onFocusChanged = remember {
            { focused -> passwordIsFocused.value = focused }
        },
        onFocusRequester = remember(passwordFocus) {
            { requester -> passwordFocus.value = requester }
        },
        onValueChange = remember(onFormChange, checkInForm) {
            { text ->
                onFormChange?.invoke(checkInForm.copy(
                    password = text
                ))
            }
        }
    )
}

private fun ignoreTextChangedFirst(text: String) {
}

@OptIn(ExperimentalComposeUiApi::class)
private fun AwaitPointerEventScope.onDeletePressedFirst(deleteIsFocused: MutableState<Boolean>, pointerEvent: PointerEvent) {
    // Stays true until the matching release handler resets it.
    deleteIsFocused.value = true
}

@OptIn(ExperimentalComposeUiApi::class)
private fun AwaitPointerEventScope.onDeleteReleasedFirst(deleteIsFocused: MutableState<Boolean>, pointerEvent: PointerEvent) {
    deleteIsFocused.value = false
}

private fun onPasswordTextChangedFirst(
    onFormChange: ((CheckInForm) -> Unit)?,
    checkInForm: CheckInForm,
    text: String
) {
    onFormChange?.invoke(checkInForm.copy(password = text))
}

/**
 * Same as the first field: controlled by checkInForm.password and read-only when not enabled.
 */
@Composable
private fun PasswordTypeFieldSecond(
    checkInForm: CheckInForm,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester?>,
    onFormChange: ((CheckInForm) -> Unit)?,
    passwordIsFocused: MutableState<Boolean>
) {
    // Same remember keys as the first field. The focus lambda is captured once, and the value
    // lambda is rebuilt when onFormChange or checkInForm changes.
    ManualFormCustomTextField(
        value = checkInForm.password,
        placeholder = stringResource(resource = MR.strings.checkins_device_manual_password_na),
        readOnly = !enabled,
        onFocusChanged = remember {
            { focused -> passwordIsFocused.value = focused }
        },
        onFocusRequester = remember(passwordFocus) {
            { requester -> passwordFocus.value = requester }
        },
        onValueChange = remember(onFormChange, checkInForm) {
            { text ->
                onFormChange?.invoke(checkInForm.copy(
                    password = text
                ))
            }
        }
    )
}

private fun ignoreTextChangedSecond(text: String) {
}

@OptIn(ExperimentalComposeUiApi::class)
private fun AwaitPointerEventScope.onDeletePressedSecond(deleteIsFocused: MutableState<Boolean>, pointerEvent: PointerEvent) {
    deleteIsFocused.value = true
}

@OptIn(ExperimentalComposeUiApi::class)
private fun AwaitPointerEventScope.onDeleteReleasedSecond(deleteIsFocused: MutableState<Boolean>, pointerEvent: PointerEvent) {
    deleteIsFocused.value = false
}

private fun onPasswordTextChangedSecond(
    onFormChange: ((CheckInForm) -> Unit)?,
    checkInForm: CheckInForm,
    text: String
) {
    onFormChange?.invoke(checkInForm.copy(password = text))
}
