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

// Lays out the user form: the e-mail header, the name fields, the phone field and the verification checkboxes.
@Composable
fun UserForm(
    userEntity: User,
    onFirstNameValidation: (ErrorStatus) -> Unit,
    onLastNameValidation: (ErrorStatus) -> Unit,
    onUserChange: (User)->Unit
) {
    // Keyed on userEntity, so passing a different User instance throws away local edits and starts
    // again from it. The handlers below receive this holder, not user.value, so they are not tied
    // to the value at the time a lambda was built.
    val user = remember(userEntity){ mutableStateOf(userEntity)}
    // UserForm emits three sibling Rows with no wrapping Column, so how they stack is up to the
    // caller's container.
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
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The ": " separator is appended after the localized label, so translations
                    // should not include it.
                    Text(
                        text = stringResource(MR.strings.base_user_email)+": ",
                        color = Color(0xFF434343),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                    )
                }
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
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
        // Each field column is fixed at 329dp, so the two-column rows are 658dp wide plus nothing
        // else.
        Column(
            modifier = Modifier
                .width(329.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Remembered on both user and onUserChange, so the same lambda is reused across
            // recompositions and rebuilt only when either changes.
            val onFirstNameChanged: (String) -> Unit = remember(user, onUserChange) {
                {value -> firstNameChanged(user, onUserChange, value)}
            }
            // Keyed only on the validation callback because status is passed through without
            // touching user.
            val onFirstNameValidate: (ErrorStatus) ->Unit = remember(onFirstNameValidation) {
                {status ->
                    firstNameValidated(onFirstNameValidation, status)
                }
            }

            // Only the first-name field requests focus, so the form opens with the cursor here.
            // The trailing "*" on the hint marks the field as required.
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
        // Padding comes after width, so the 20dp gap is taken out of the 329dp. The content gets
        // 309dp, not 329dp.
        Column(
            modifier = Modifier
                .width(329.dp)
                .padding(start=20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val onLastNameChanged: (String) -> Unit = remember(user, onUserChange) {
                {value -> lastNameChanged(user, onUserChange, value)}
            }
            val onLastNameValidate: (ErrorStatus) ->Unit = remember(onLastNameValidation) {
                {status ->
                    lastNameValidated(onLastNameValidation, status)
                }
            }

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
        // The enclosing Row aligns children to the bottom, so the checkbox column lines up with
        // the bottom of the phone field rather than its label.
        Column(
            modifier = Modifier
                .width(329.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val onPhoneCodeChanged: (String) -> Unit = remember(user, onUserChange) {
                {value -> phoneCodeChanged(user, onUserChange, value)}
            }

            val onPhoneNumberChanged: (String) -> Unit = remember(user, onUserChange) {
                {value -> phoneNumberChanged(user, onUserChange, value)}
            }

            // Unlike the name fields, no pattern or onValidate is passed, so this form reports no
            // ErrorStatus for the phone. The "*" is only in the label.
            ThemePhoneField(
                countryCodeDefaultValue = user.value.phoneCode,
                phoneNumberDefaultValue = user.value.phoneNumber,
                text = stringResource(MR.strings.base_user_phone)+"*",
                countryCodeOnTextChanged = onPhoneCodeChanged,
                phoneNumberOnTextChanged = onPhoneNumberChanged,
            )
        }
        // Same 329dp-minus-20dp sizing as the last-name column, so both right-hand columns start
        // at the same x.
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
                // Toggling the checkbox reports through onUserChange like the text fields.
                // isEmailVerified is only read from user.value here.
                val onEmailVerifiedChanged: (Boolean) -> Unit = remember(user, onUserChange) {
                    {value -> emailVerifiedChanged(user, onUserChange, value)}
                }
                CheckboxTextUI(
                    checked = user.value.isEmailVerified,
                    text = stringResource(MR.strings.base_user_email_verified),
                    fontSize = 20.sp,
                    onCheckedChange = onEmailVerifiedChanged,
                )
            }
            Row(
                modifier = Modifier
                    .padding(top = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                val onPhoneVerifiedChanged: (Boolean) -> Unit = remember(user, onUserChange) {
                    {value -> phoneVerifiedChanged(user, onUserChange, value)}
                }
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
