/*
 * Renders two Compose forms that edit a User: UserForm shows the e-mail, name fields, phone field
 * and verification checkboxes, and UserFormSettings shows the name fields, the phone field with an
 * optional SMS-verify button, and a read-only e-mail field. Each form holds a local MutableState
 * copy of the user, created anew whenever the passed userEntity changes. Every edit replaces that
 * copy with a `copy()` that changes one field, then passes the new User to onUserChange. Name
 * validation results go straight to the caller's callbacks. The forms emit several top-level Rows
 * with no wrapping container, so the caller's enclosing layout decides how they stack.
 */
package com.ralrovio.checkin.base.user.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.CheckboxTextUI
import com.ralrovio.checkin.base.uiControls.ThemePhoneField
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.utils.Regexs
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.material.Text
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.Surface
import androidx.compose.ui.draw.alpha
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.model.CustomColors
import androidx.compose.runtime.MutableState

// Lays out the user form: the e-mail header, the name fields, the phone field and the verification checkboxes.
@Composable
fun UserForm(
    userEntity: User,
    onFirstNameValidation: (ErrorStatus) -> Unit,
    onLastNameValidation: (ErrorStatus) -> Unit,
    onUserChange: (User)->Unit
) {
    // Keyed on userEntity, so a different User from the caller throws away local edits and starts
    // from the new value; otherwise the state survives recomposition and keeps what the user has
    // typed.
    val user = remember(userEntity){ mutableStateOf(userEntity)}
    // The header Row nests Column inside Row inside Column only to place the label and the value
    // side by side at the top left.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //Email
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Label cell: the localized e-mail label with ": " appended.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The label uses the regular Roboto face and the value uses the light one;
                    // both use the same colour, size and weight.
                    Text(
                        text = stringResource(MR.strings.base_user_email)+": ",
                        color = Color(0xFF434343),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                    )
                }
                // Value cell, placed right after the label in the same Row.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Reads from the local state, not from userEntity, so it shows the e-mail of
                    // the user currently held by the form; no control in UserForm edits it.
                    Text(
                        text = user.value.email,
                        color = Color(0xFF434343),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.light,
                    )
                }
            }
        }
    }

    //First Name - Last Name
    Row(
        modifier = Modifier
            .padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Both name columns are 329.dp wide; the second one adds start padding inside that width,
        // so its field gets 329 − 20 = 309.dp.
        Column(
            modifier = Modifier
                .width(329.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Remembered on user and onUserChange so the same lambda instance is passed to
            // ThemeTextField on each recomposition until either key changes. Typing "Ann" sets
            // firstName to "Ann" in the local state and reports the updated User.
            val onFirstNameChanged: (String) -> Unit = remember(user, onUserChange) {
                {value -> userFormFirstNameChanged(user, onUserChange, value)}
            }
            // Keyed only on the caller's callback, because forwarding a status needs no user
            // state.
            val onFirstNameValidate: (ErrorStatus) ->Unit = remember(onFirstNameValidation) {
                {status ->
                    userFormFirstNameValidated(onFirstNameValidation, status)
                }
            }

            // requestFocus is set only on this field, so first name is the one field that asks for
            // focus. Its input is checked against Regexs.NAME, and the result goes to
            // onFirstNameValidate.
            ThemeTextField(
                value = user.value.firstName,
                regexPattern = Regexs.NAME,
                requestFocus = true,
                onTextChanged = onFirstNameChanged,
                onValidate = onFirstNameValidate,
                text = stringResource(MR.strings.base_user_first_name),
                hint = stringResource(MR.strings.base_user_first_name)+"*",
                errorText = "* "+stringResource(MR.strings.base_user_first_name_error),
            )
        }
        // Modifier order matters here: width(329.dp) comes before padding(start = 20.dp), so the
        // 20.dp gap lies inside the 329.dp and the column stays the same total width as its
        // neighbour.
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start=20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Same pattern as the first-name handler, but it writes lastName.
            val onLastNameChanged: (String) -> Unit = remember(user, onUserChange) {
                {value -> userFormLastNameChanged(user, onUserChange, value)}
            }
            // Forwards the last-name status unchanged to onLastNameValidation.
            val onLastNameValidate: (ErrorStatus) ->Unit = remember(onLastNameValidation) {
                {status ->
                    userFormLastNameValidated(onLastNameValidation, status)
                }
            }

            // Same regex and error-text layout as the first-name field, without requestFocus.
            ThemeTextField(
                value = user.value.lastName,
                regexPattern = Regexs.NAME,
                onTextChanged = onLastNameChanged,
                onValidate = onLastNameValidate,
                text = stringResource(MR.strings.base_user_last_name),
                hint = stringResource(MR.strings.base_user_last_name)+"*",
                errorText = "* "+stringResource(MR.strings.base_user_last_name_error)
            )
        }
    }

    //Phone - Verify
    Row(
        modifier = Modifier
            .padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        // The phone Row aligns its children at the bottom, so the checkbox column lines up with
        // the bottom edge of the phone field, not its top.
        Column(
            modifier = Modifier
                .width(329.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Code and number are separate User fields, so each has its own handler; editing one
            // keeps the other as it is in the current state.
            val onPhoneCodeChanged: (String) -> Unit = remember(user, onUserChange) {
                {value -> userFormPhoneCodeChanged(user, onUserChange, value)}
            }

            // Writes phoneNumber only; phoneCode is taken from whatever the state holds at that
            // moment.
            val onPhoneNumberChanged: (String) -> Unit = remember(user, onUserChange) {
                {value -> userFormPhoneNumberChanged(user, onUserChange, value)}
            }

            // Both values come from the local state, so a change to either one is shown on the
            // next recomposition.
            ThemePhoneField(
                code = user.value.phoneCode,
                phoneNumber = user.value.phoneNumber,
                label = stringResource(MR.strings.base_user_phone)+"*",
                onCodeChange = onPhoneCodeChanged,
                onPhoneChange = onPhoneNumberChanged,
            )
        }
        // Holds the two verification checkboxes stacked vertically, with the same 329.dp width and
        // 20.dp inner start padding as the last-name column.
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start=20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //Email Verified - Phone Verified
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Toggling the checkbox copies the user with isEmailVerified set to the new flag
                // and reports it.
                val onEmailVerifiedChanged: (Boolean) -> Unit = remember(user, onUserChange) {
                    {value -> userFormEmailVerifiedChanged(user, onUserChange, value)}
                }
                // checked reads the local state, so the box reflects the last toggle even before
                // the caller passes a new userEntity.
                CheckboxTextUI(
                    checked = user.value.isEmailVerified,
                    text = stringResource(MR.strings.base_user_email_verified),
                    fontSize = 20.sp,
                    onCheckedChange = onEmailVerifiedChanged,
                )
            }
            // The top padding of 10.dp separates the phone-verified checkbox from the e-mail one
            // above it.
            Row(
                modifier = Modifier
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Writes isPhoneVerified, the same way the e-mail handler writes its flag.
                val onPhoneVerifiedChanged: (Boolean) -> Unit = remember(user, onUserChange) {
                    {value -> userFormPhoneVerifiedChanged(user, onUserChange, value)}
                }
                // Same size and behaviour as the e-mail checkbox, bound to isPhoneVerified.
                CheckboxTextUI(
                    checked = user.value.isPhoneVerified,
                    text = stringResource(MR.strings.base_user_phone_verified),
                    fontSize = 20.sp,
                    onCheckedChange = onPhoneVerifiedChanged,
                )
            }
        }
    }
}

// Builds the user form fields (first name, last name, phone and email). When only the
// phone number may be edited, the other fields are covered by a half-transparent overlay.
@Composable
fun UserFormSettings(userEntity: User, onFirstNameValidation: (ErrorStatus) -> Unit,
             onLastNameValidation: (ErrorStatus) -> Unit, showVerifyNumber: Boolean, onVerifyNumber: () -> Unit,
             phoneNumberOnly: Boolean = false, onUserChange: (User) -> Unit) {
    // Same keyed local state as in UserForm: it is reset when userEntity changes, and kept across
    // recompositions otherwise.
    val user = remember(userEntity) { mutableStateOf(userEntity) }
    // Each editable row wraps its field in a Box, so that the optional overlay can be drawn over
    // the same area.
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Box stacks its children; the overlay Column declared after the field is drawn on top of
        // it.
        Box {
            // The field column is 329.dp wide, matching the width of the overlay below.
            Column(
                modifier = Modifier.width(329.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Edits are handled inline: the state becomes a copy with the new firstName, and
                // the result is passed to onUserChange. Validation against Regexs.NAME reports to
                // onFirstNameValidation.
                ThemeTextField(value = user.value.firstName,
                        placeholder = "${stringResource(MR.strings.base_user_first_name)}",
                        onValueChange = {
                            user.value = user.value.copy(firstName = it)
                            onUserChange(user.value)
                        },
                        validationRegex = Regexs.NAME,
                        errorMessage = "* ${stringResource(MR.strings.base_user_first_name_error)}",
                        onValidation = onFirstNameValidation,
                        label = "${stringResource(MR.strings.base_user_first_name)}*")
            }

            // phoneNumberOnly defaults to false, so the overlays appear only when the caller asks
            // for them.
            if (phoneNumberOnly) {
                // The 95.dp height and 329.dp width set how much of the field area the overlay
                // covers.
                Column(
                    modifier = Modifier.height(95.dp).width(329.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A white Surface at half alpha fades the field beneath it; the empty content
                    // block draws nothing else.
                    Surface(modifier = Modifier.fillMaxSize().alpha(0.5f), color = Color.White,
                            contentColor = Color.White) {}
                }
            }
        }
    }
    // The last-name row follows the same Box, field and overlay pattern as the first-name row.
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Stacks the last-name field and its optional overlay in the same space.
        Box {
            // Same 329.dp width as the overlay that may cover it.
            Column(
                modifier = Modifier.width(329.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Writes lastName into a copy of the user, reports it, and sends the validation
                // status to onLastNameValidation.
                ThemeTextField(value = user.value.lastName,
                        placeholder = "${stringResource(MR.strings.base_user_last_name)}",
                        onValueChange = {
                            user.value = user.value.copy(lastName = it)
                            onUserChange(user.value)
                        },
                        validationRegex = Regexs.NAME,
                        errorMessage = "* ${stringResource(MR.strings.base_user_last_name_error)}",
                        onValidation = onLastNameValidation,
                        label = "${ stringResource(MR.strings.base_user_last_name)}*")
            }

            // The overlay is shown under the same condition as on the first-name row.
            if (phoneNumberOnly) {
                // Matches the 95.dp by 329.dp size of the other overlays.
                Column(
                    modifier = Modifier.height(95.dp).width(329.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Half-transparent white cover over the last-name field.
                    Surface(modifier = Modifier.fillMaxSize().alpha(0.5f), color = Color.White,
                            contentColor = Color.White) {}
                }
            }
        }
    }
    // The phone row has no overlay in any case, so the phone field stays unfaded even when
    // phoneNumberOnly is true.
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        // Fixed 329.dp width, so the verify button, when shown, sits just to the right of the
        // field.
        Column(
            modifier = Modifier.width(329.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The label uses the mobile string. Number and code edits each copy only their own
            // field and then report the whole User.
            ThemePhoneField(code = user.value.phoneCode,
                    phoneNumber = user.value.phoneNumber,
                    label = "${stringResource(MR.strings.base_user_mobile)}*",
                    onPhoneChange = {
                        user.value = user.value.copy(phoneNumber = it)
                        onUserChange(user.value)
                    },
                    onCodeChange = {
                        user.value = user.value.copy(phoneCode = it)
                        onUserChange(user.value)
                    },
            )
        }

        // The verify button is added only when showVerifyNumber is true; otherwise the phone field
        // is alone in the row.
        if (showVerifyNumber) {
            // The row aligns to the bottom, and the 8.dp bottom padding lifts the button above the
            // field's bottom edge.
            Column(
                modifier = Modifier.padding(start = 10.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A click only calls onVerifyNumber; the form's state is not touched. The button
                // is always enabled and has a transparent background.
                BorderButton(text = "${stringResource(MR.strings.base_user_verify_sms)}",
                        onClick = { onVerifyNumber() },
                        customColors = CustomColors(
                            background = Color.Transparent,
                            textColor = Color(0xFF434343),
                        ),
                        enabled = true
                )
            }
        }
    }
    // The e-mail row uses the same Box and overlay pattern, so phoneNumberOnly fades it as well.
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Lets the read-only e-mail field and its optional overlay take the same space.
        Box {
            // Same 329.dp width as the other fields and overlays.
            Column(
                modifier = Modifier.width(329.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The email can't be changed here, so edits are ignored.
                ThemeTextField(value = user.value.email,
                        placeholder = "${stringResource(MR.strings.base_user_email)}",
                        onValueChange = {},
                        readOnly = true,
                        label = "${stringResource(MR.strings.base_user_email)}*")
            }

            // With phoneNumberOnly, the e-mail field is faded like the name fields.
            if (phoneNumberOnly) {
                // The overlay uses the same dimensions as on the name rows.
                Column(
                    modifier = Modifier.height(95.dp).width(329.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Half-transparent white cover over the read-only e-mail field.
                    Surface(modifier = Modifier.fillMaxSize().alpha(0.5f), color = Color.White,
                            contentColor = Color.White) {}
                }
            }
        }
    }
}

// Field callbacks for UserForm and UserFormSettings: each edit copies the user into the state and reports it.

private fun userFormFirstNameChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(firstName = value); onUserChange(user.value) }

/**
 * Passes the status through unchanged, so the caller gets every validation result the field
 * reports.
 */
private fun userFormFirstNameValidated(onFirstNameValidation: (ErrorStatus) -> Unit, status: ErrorStatus) { onFirstNameValidation(status) }

/**
 * Rebuilds the user with the new lastName and reports it, in that order, so the caller sees the
 * updated state.
 */
private fun userFormLastNameChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(lastName = value); onUserChange(user.value) }

/**
 * Plain pass-through of the last-name validation status.
 */
private fun userFormLastNameValidated(onLastNameValidation: (ErrorStatus) -> Unit, status: ErrorStatus) { onLastNameValidation(status) }

/**
 * Changes only phoneCode; phoneNumber keeps its current value.
 */
private fun userFormPhoneCodeChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(phoneCode = value); onUserChange(user.value) }

/**
 * Changes only phoneNumber; phoneCode keeps its current value.
 */
private fun userFormPhoneNumberChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(phoneNumber = value); onUserChange(user.value) }

/**
 * Sets isEmailVerified to the flag the checkbox reports, then passes the copy on.
 */
private fun userFormEmailVerifiedChanged(user: MutableState<User>, onUserChange: (User) -> Unit, flag: Boolean) { user.value = user.value.copy(isEmailVerified = flag); onUserChange(user.value) }

/**
 * Sets isPhoneVerified to the reported flag, then passes the copy on.
 */
private fun userFormPhoneVerifiedChanged(user: MutableState<User>, onUserChange: (User) -> Unit, flag: Boolean) { user.value = user.value.copy(isPhoneVerified = flag); onUserChange(user.value) }

/**
 * This and the helpers below mirror the UserForm helpers field for field: each writes one field
 * into a copy held in the state and then reports that copy.
 */
private fun userFormSettingsFirstNameChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(firstName = value); onUserChange(user.value) }

/**
 * Forwards the first-name status unchanged.
 */
private fun userFormSettingsFirstNameValidated(onFirstNameValidation: (ErrorStatus) -> Unit, status: ErrorStatus) { onFirstNameValidation(status) }

/**
 * Copies the user with a new lastName and reports it.
 */
private fun userFormSettingsLastNameChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(lastName = value); onUserChange(user.value) }

/**
 * Forwards the last-name status unchanged.
 */
private fun userFormSettingsLastNameValidated(onLastNameValidation: (ErrorStatus) -> Unit, status: ErrorStatus) { onLastNameValidation(status) }

/**
 * Replaces phoneCode in the state and reports the updated User.
 */
private fun userFormSettingsPhoneCodeChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(phoneCode = value); onUserChange(user.value) }

/**
 * Replaces phoneNumber in the state and reports the updated User.
 */
private fun userFormSettingsPhoneNumberChanged(user: MutableState<User>, onUserChange: (User) -> Unit, value: String) { user.value = user.value.copy(phoneNumber = value); onUserChange(user.value) }

/**
 * Accepts a value and discards it, returning Unit without touching any state or callback.
 */
private fun userFormSettingsPhoneIgnored(value: String) = Unit
