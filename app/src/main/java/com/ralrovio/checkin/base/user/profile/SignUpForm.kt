/*
 * Renders the sign-up form for a UserEntity as rows of paired fields for names, email and
 * password, followed by password hints, a divider and a terms and privacy checkbox. Fields read
 * their values from a remembered copy of the entity, and each edit is handed upward as a new copy
 * through onUserChange, so the caller has to pass the updated entity back in for the text to
 * change on screen. Each field's validation result goes to its own callback, and the email and
 * password status handlers also adjust the mismatch flag or the password text before reporting.
 * The private helpers at the end follow a related pattern: they write the new copy into a
 * MutableState first and then report it, lowercase email input, and recompute mismatch flags only
 * when both values of a pair are present.
 */
package com.ralrovio.checkin.base.user.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.CheckboxUI
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.ThemePasswordField
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.util.Poppins
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.user.UserEntity
import com.ralrovio.checkin.server.model.utils.Regexs
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.runtime.MutableState

/**
 * SignUpForm never assigns its own state; it only emits entity copies and validation statuses, and
 * the checkbox state arrives as checkTermsPrivacy, so the parent owns every value shown.
 */
@Composable
fun SignUpForm(
    userEntity: UserEntity,
    checkTermsPrivacy: Boolean,
    onFirstNameValidation: (ErrorStatus) -> Unit,
    onLastNameValidation: (ErrorStatus) -> Unit,
    onEmailValidation: (ErrorStatus) -> Unit,
    onPasswordValidation: (ErrorStatus) -> Unit,
    onConfirmPasswordValidation: (ErrorStatus) -> Unit,
    onConfirmEmailValidation: (ErrorStatus) -> Unit,
    onCheckTermsPrivacy: (Boolean) -> Unit,
    onClickTermsURL: () -> Unit,
    onClickPrivacyURL: () -> Unit,
    onUserChange: (UserEntity) -> Unit
) {
    // Keyed on userEntity, so a new entity from the caller replaces this holder; because nothing
    // in this composable assigns user.value, it mirrors the latest entity passed in.
    val user = remember(userEntity) { mutableStateOf(userEntity) }
    // Each row pairs two 329dp columns, and the 20dp end padding on the left column is the gap
    // between them; the email and password rows repeat this layout with 19dp top padding.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        //================== first name
        Column(
            modifier = Modifier.width(329.dp).padding(end = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null firstName shows as an empty field, and each keystroke emits a copy with only
            // firstName replaced; autoFocus is set on this field alone.
            ThemeTextField(
                value = user.value.firstName ?: "",
                label = "${stringResource(MR.strings.base_user_first_name)}*",
                placeholder = stringResource(MR.strings.base_user_first_name),
                onValueChange = {
                    onUserChange.invoke(user.value.copy(firstName = it))
                },
                autoFocus = true,
                errorTextRegex = Regexs.NAME,
                errorText = "* ${stringResource(MR.strings.base_user_first_name_error)}",
                onStatus = {
                    onFirstNameValidation.invoke(it)
                }
            )
        }
        //================== last name
        Column(
            modifier = Modifier.width(329.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ThemeTextField(
                value = user.value.lastName ?: "",
                label = "${stringResource(MR.strings.base_user_last_name)}*",
                placeholder = stringResource(MR.strings.base_user_last_name),
                onValueChange = {
                    onUserChange.invoke(user.value.copy(lastName = it))
                },
                errorTextRegex = Regexs.NAME,
                errorText = "* ${stringResource(MR.strings.base_user_last_name_error)}",
                onStatus = {
                    onLastNameValidation.invoke(it)
                }
            )
        }
    }
    Row(
        modifier = Modifier.padding(top = 19.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
    //================== email
        Column(
            modifier = Modifier.width(329.dp).padding(end = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Whenever this field reports a status, onEmailValidation runs first and then
            // emailMismatch is reset to false, so the mismatch indicator on the confirmation field
            // is cleared until that field reports again.
            ThemeTextField(
                value = user.value.email ?: "",
                label = "${stringResource(MR.strings.checkins_device_customer_email_address)}*",
                placeholder = stringResource(MR.strings.checkins_device_customer_email_address_placeholder),
                onValueChange = {
                    onUserChange.invoke(user.value.copy(email = it))
                },
                errorTextRegex = Regexs.EMAIL,
                errorText = "* ${stringResource(MR.strings.base_user_email_error)}",
                onStatus = {
                    onEmailValidation.invoke(it)
                    onUserChange.invoke(user.value.copy(emailMismatch = false))
                }
            )
        }
        //================== email confirm
        Column(
            modifier = Modifier.width(329.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The current email is passed as matcher, and the stored emailMismatch flag, with null
            // treated as false, is passed as errorMatcher.
            ThemeTextField(
                value = user.value.confirmEmail ?: "",
                label = "${stringResource(MR.strings.base_user_email_confirm)}*",
                placeholder = stringResource(MR.strings.checkins_device_customer_email_address_placeholder),
                onValueChange = {
                    onUserChange.invoke(user.value.copy(confirmEmail = it))
                },
                errorTextRegex = Regexs.EMAIL,
                errorText = "* ${stringResource(MR.strings.base_user_email_error)}",
                errorMatcher = user.value.emailMismatch ?: false,
                matcher = user.value.email,
                onStatus = { status ->
                    user.value.let {
                        onUserChange.invoke(
                            it.copy(emailMismatch = it.email != it.confirmEmail && status == ErrorStatus.SUCCESS)
                        )
                    }
                    onConfirmEmailValidation.invoke(status)
                }
            )
        }
    }
    Row(
        modifier = Modifier.padding(top = 19.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        //================== password
        Column(
            modifier = Modifier.width(329.dp).padding(end = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // No regex is passed for the password; its status comes from ThemePasswordField
            // itself.
            ThemePasswordField(
                value = user.value.password ?: "",
                label = "${stringResource(MR.strings.base_user_password)}*",
                placeholder = stringResource(MR.strings.base_user_password),
                onValueChange = {
                    onUserChange.invoke(user.value.copy(password = it))
                },
                errorText = "* ${stringResource(MR.strings.base_user_password_error)}",
                onStatus = { status ->
                    user.value.let {
                        // A FAIL status is never forwarded: the last character is removed from the
                        // password and the caller receives NONE instead. For example "Secret12"
                        // with FAIL becomes "Secret1"; a null password stays null through the safe
                        // call. Any other status is forwarded unchanged.
                        if (status == ErrorStatus.FAIL) {
                            onUserChange.invoke(it.copy(password = it.password?.dropLast(1)))
                            onPasswordValidation.invoke(ErrorStatus.NONE)
                        } else
                            onPasswordValidation.invoke(status)
                    }
                }
            )
        }
        //================== password confirm
        Column(
            modifier = Modifier.width(329.00.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // matchField is set and the current password is passed as matcher, with
            // passwordMismatch (null treated as false) as errorMatcher. SignUpForm's own handlers
            // never set passwordMismatch, and this field's status is forwarded without touching
            // the entity.
            ThemePasswordField(
                value = user.value.confirmPassword ?: "",
                label = "${stringResource(MR.strings.base_user_password_confirm)}*",
                placeholder = stringResource(MR.strings.base_user_password_confirm),
                onValueChange = {
                    onUserChange.invoke(user.value.copy(confirmPassword = it))
                },
                errorText = "* ${stringResource(MR.strings.base_user_password_confirm_error)}",
                onStatus = { status ->
                    onConfirmPasswordValidation.invoke(status)
                },
                matchField = true,
                matcher = user.value.password,
                errorMatcher = user.value.passwordMismatch ?: false
            )
        }
    }
    //================== password legend
    Row(
        modifier = Modifier.padding(top = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The first two password hints share one vertically centred row, 20dp apart; the third
        // sits on its own row beneath, all in the same 12sp grey text with a bullet prefix.
        Column(
            modifier = Modifier.padding(end = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "• ${stringResource(MR.strings.base_user_password_legend_1)}",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Poppins.normal,
                lineHeight = 26.sp,
            )
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "• ${stringResource(MR.strings.base_user_password_legend_2)}",
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontFamily = Poppins.normal,
                lineHeight = 26.sp,
            )
        }
    }
    //================== password legend 2
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = "• ${stringResource(MR.strings.base_user_password_legend_3)}",
            color = Color(0xFF434343),
            fontSize = 12.sp,
            fontFamily = Poppins.normal,
            lineHeight = 26.sp,
        )
    }
    //divider
    Row(
        modifier = Modifier.padding(top = 26.dp)
    ) {
        // Confined to a 100dp-wide column, the divider draws a short rule instead of spanning the
        // form.
        Column(
            modifier = Modifier.width(100.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Divider(
                color = Color(0xFFC0BDCC)
            )
        }
    }
    //CHECK BOX
    Row(
        modifier = Modifier
            .padding(top = 25.dp)
            .height(30.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox's new value is ignored; the handler sends the negation of
        // checkTermsPrivacy, so the box only changes once the caller passes the flipped value
        // back.
        CheckboxUI(
            checked = checkTermsPrivacy,
            onCheckedChange = {
                onCheckTermsPrivacy(!checkTermsPrivacy)
            }
        )
        // The agreement sentence is assembled from separate pieces in one 30dp-high row: prefix
        // text, terms link, "and", privacy link and a closing period, each 20dp tall.
        Text(
            text = "${stringResource(MR.strings.I_have_read_and_agree_to_the)}",
            modifier = Modifier
                .padding(
                    start = 5.dp
                )
                .height(20.dp)
        )
        // The link only invokes onClickTermsURL; opening the page is left to the caller, as with
        // the privacy link.
        LinkButtonComposable(
            onClick = {
                onClickTermsURL.invoke()
            },
            text = "${stringResource(MR.strings.terms_and_conditions)}",
            textStyle = TextStyle(Color(0xFF434343)),
            height = 20.dp
        )
        Column(
            modifier = Modifier
                .padding(
                    start = 5.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "${stringResource(MR.strings.and)}",
                modifier = Modifier
                    .height(20.dp)
            )
        }
        LinkButtonComposable(
            onClick = {
                onClickPrivacyURL.invoke()
            },
            text = "${stringResource(MR.strings.privacy_policy)}",
            textStyle = TextStyle(Color(0xFF434343)),
            height = 20.dp,
        )
        Text(
            text = ".",
            modifier = Modifier
                .height(20.dp)
        )
    }
}

/**
 * Unlike the inline handlers above, this writes the copy into the MutableState before reporting
 * it, so the holder is updated by this call itself.
 */
private fun firstNameChanged(user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: String) {
    user.value = user.value.copy(firstName = it)
    onUserChange(user.value)
}

/**
 * Forwards the status unchanged, with no effect on the entity.
 */
private fun firstNameValidated(onFirstNameValidation: (ErrorStatus) -> Unit, it: ErrorStatus) {
    onFirstNameValidation(it)
}

private fun lastNameChanged(user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: String) {
    user.value = user.value.copy(lastName = it)
    onUserChange(user.value)
}

private fun lastNameValidated(onLastNameValidation: (ErrorStatus) -> Unit, it: ErrorStatus) {
    onLastNameValidation(it)
}

private fun emailChanged(user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: String) {
    user.value = user.value.copy(email = it.lowercase())
    onUserChange(user.value)
}

private fun emailValidated(onEmailValidation: (ErrorStatus) -> Unit, user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: ErrorStatus) {
    onEmailValidation(it)
    if (it != ErrorStatus.FAIL && !user.value.email.isNullOrEmpty() && !user.value.confirmEmail.isNullOrEmpty()) {
        user.value = user.value.copy(
            emailMismatch = user.value.email != user.value.confirmEmail
        )
        onUserChange(user.value)
    }
}

/**
 * Lowercases like emailChanged, so addresses entered through both helpers with different letter
 * case compare equal in the validation helpers.
 */
private fun confirmEmailChanged(user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: String) {
    // A new confirmation clears the previous mismatch state until it is validated again
    user.value = user.value.copy(confirmEmail = it.lowercase(), emailMismatch = null)
    onUserChange(user.value)
}

/**
 * Applies the same rule as emailValidated, so a status from either email field refreshes the
 * mismatch flag once both addresses are filled in and the status is not FAIL.
 */
private fun confirmEmailValidated(onConfirmEmailValidation: (ErrorStatus) -> Unit, user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: ErrorStatus) {
    onConfirmEmailValidation(it)
    if (it != ErrorStatus.FAIL && !user.value.email.isNullOrEmpty() && !user.value.confirmEmail.isNullOrEmpty()) {
        user.value = user.value.copy(
            emailMismatch = user.value.email != user.value.confirmEmail
        )
        onUserChange(user.value)
    }
}

/**
 * The password is stored exactly as typed, with no case change, unlike the email helpers.
 */
private fun passwordChanged(user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: String) {
    user.value = user.value.copy(password = it)
    onUserChange(user.value)
}

/**
 * passwordMismatch is recomputed by exact comparison when the status is not FAIL and both password
 * and confirmPassword are non-empty: "abc1" against "abc1" gives false, "abc1" against "abc2"
 * gives true. This is the only code shown that sets passwordMismatch.
 */
private fun passwordValidated(onPasswordValidation: (ErrorStatus) -> Unit, user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: ErrorStatus) {
    onPasswordValidation(it)
    if (it != ErrorStatus.FAIL && !user.value.password.isNullOrEmpty() && !user.value.confirmPassword.isNullOrEmpty()) {
        user.value = user.value.copy(
            passwordMismatch = user.value.password != user.value.confirmPassword
        )
        onUserChange(user.value)
    }
}

/**
 * The existing passwordMismatch value is kept here; it changes only through passwordValidated.
 */
private fun confirmPasswordChanged(user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: String) {
    user.value = user.value.copy(confirmPassword = it)
    onUserChange(user.value)
}

/**
 * Forwards the status without touching passwordMismatch, so the flag is recomputed only from the
 * password field's status.
 */
private fun confirmPasswordValidated(onConfirmPasswordValidation: (ErrorStatus) -> Unit, it: ErrorStatus) {
    onConfirmPasswordValidation(it)
}

/**
 * The reported value it is ignored and the negation of the current flag is sent; with
 * checkTermsPrivacy false the caller receives true whatever it holds.
 */
private fun checkTermsPrivacyChanged(onCheckTermsPrivacy: (Boolean) -> Unit, checkTermsPrivacy: Boolean, it: Boolean) {
    onCheckTermsPrivacy(!checkTermsPrivacy)
}
