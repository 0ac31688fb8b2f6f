package com.ralrovio.checkin.base.user.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.uiControls.ThemePhoneField
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.utils.Regexs

// Builds the user form fields (first name, last name, phone and email). When only the
// phone number may be edited, the other fields are covered by a half-transparent overlay.
@Composable
fun UserFormSettings(userEntity: User, onFirstNameValidation: (ErrorStatus) -> Unit,
             onLastNameValidation: (ErrorStatus) -> Unit, showVerifyNumber: Boolean, onVerifyNumber: () -> Unit,
             phoneNumberOnly: Boolean = false, onUserChange: (User) -> Unit) {
    // Every field callback replaces this value with a copy that changes one property, then passes
    // the whole User to onUserChange. The caller therefore always receives every field, not only
    // the one that changed.
    val user = mutableStateOf(userEntity)
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box {
            Column(
                modifier = Modifier.width(329.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Both name fields check their text against Regexs.NAME. Each reports its result
                // through its own callback, so the caller can track first and last name
                // separately.
                ThemeTextField(text = user.value.firstName,
                        placeholder = "${stringResource(MR.strings.base_user_first_name)}",
                        onValueChange = {
                            user.value = user.value.copy(firstName = it)
                            onUserChange(user.value)
                        },
                        shouldNewValidation = true,
                        regexRule = Regexs.NAME,
                        errorMessage = "* ${stringResource(MR.strings.base_user_first_name_error)}",
                        onValidateChange = onFirstNameValidation,
                        label = "${stringResource(MR.strings.base_user_first_name)}*")
            }

            if (phoneNumberOnly) {
                Column(
                    modifier = Modifier.height(95.dp).width(329.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The overlay comes after the field inside the same Box, so it is drawn on top
                    // of it. Its 95 dp by 329 dp size covers the field, and white at half alpha
                    // fades it out.
                    Surface(modifier = Modifier.fillMaxSize().alpha(0.5f), color = Color.White,
                            contentColor = Color.White) {}
                }
            }
        }
    }
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box {
            Column(
                modifier = Modifier.width(329.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ThemeTextField(text = user.value.lastName,
                        placeholder = "${stringResource(MR.strings.base_user_last_name)}",
                        onValueChange = {
                            user.value = user.value.copy(lastName = it)
                            onUserChange(user.value)
                        },
                        shouldNewValidation = false,
                        regexRule = Regexs.NAME,
                        errorMessage = "* ${stringResource(MR.strings.base_user_last_name_error)}",
                        onValidateChange = onLastNameValidation,
                        label = "${ stringResource(MR.strings.base_user_last_name)}*")
            }

            // This is the same overlay as on the first name, so the last name looks disabled in
            // phone-only mode.
            if (phoneNumberOnly) {
                Column(
                    modifier = Modifier.height(95.dp).width(329.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Surface(modifier = Modifier.fillMaxSize().alpha(0.5f), color = Color.White,
                            contentColor = Color.White) {}
                }
            }
        }
    }
    // This row has no overlay, so the phone fields stay editable when phoneNumberOnly is set.
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        Column(
            modifier = Modifier.width(329.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Phone code and phone number are separate properties, and each callback updates only
            // its own.
            ThemePhoneField(text = user.value.phoneCode,
                    numberText = user.value.phoneNumber,
                    label = "${stringResource(MR.strings.base_user_mobile)}*",
                    onNumberTextChange = {
                        user.value = user.value.copy(phoneNumber = it)
                        onUserChange(user.value)
                    },
                    onTextChange = {
                        user.value = user.value.copy(phoneCode = it)
                        onUserChange(user.value)
                    },
            )
        }

        // The verify button is shown only when showVerifyNumber is true. The 8 dp bottom padding
        // lifts it off the row's bottom edge.
        if (showVerifyNumber) {
            Column(
                modifier = Modifier.padding(start = 10.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BorderButton(buttonTitle = "${stringResource(MR.strings.base_user_verify_sms)}",
                        onPressed = { onVerifyNumber() },
                        buttonColors = CustomColors(
                            normalBackgroundColor = Color.Transparent,
                            normalBorderColor = Color(0xFF434343),
                        ),
                        isEnabled = true
                )
            }
        }
    }
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box {
            Column(
                modifier = Modifier.width(329.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The email can't be changed here, so edits are ignored.
                ThemeTextField(text = user.value.email,
                        placeholder = "${stringResource(MR.strings.base_user_email)}",
                        onValueChange = {},
                        readOnly = true,
                        label = "${stringResource(MR.strings.base_user_email)}*")
            }

            // The email is read-only anyway, but it gets the same faded overlay so all non-phone
            // fields look alike in phone-only mode.
            if (phoneNumberOnly) {
                Column(
                    modifier = Modifier.height(95.dp).width(329.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Surface(modifier = Modifier.fillMaxSize().alpha(0.5f), color = Color.White,
                            contentColor = Color.White) {}
                }
            }
        }
    }
}
