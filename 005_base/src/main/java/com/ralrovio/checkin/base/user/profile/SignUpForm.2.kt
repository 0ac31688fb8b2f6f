package com.ralrovio.checkin.base.user.profile

import androidx.compose.runtime.MutableState
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.user.UserEntity

private fun firstNameChanged(user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: String) {
    // Assigning a new copy replaces the state value, and the callback then receives the updated
    // entity.
    user.value = user.value.copy(firstName = it)
    onUserChange(user.value)
}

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
    // The status is forwarded first, on FAIL too, before any mismatch update.
    onEmailValidation(it)
    // Mismatch is recomputed only on a non-FAIL result with both emails non-empty; otherwise
    // isErrorConfirmEmail keeps its previous value, which may be null.
    if (it != ErrorStatus.FAIL && !user.value.email.isNullOrEmpty() && !user.value.confirmEmail.isNullOrEmpty()) {
        user.value = user.value.copy(
            isErrorConfirmEmail = user.value.email != user.value.confirmEmail
        )
        onUserChange(user.value)
    }
}

private fun confirmEmailChanged(user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: String) {
    // A new confirmation clears the previous mismatch state until it is validated again
    user.value = user.value.copy(confirmEmail = it.lowercase(), isErrorConfirmEmail = null)
    onUserChange(user.value)
}

private fun confirmEmailValidated(onConfirmEmailValidation: (ErrorStatus) -> Unit, user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: ErrorStatus) {
    onConfirmEmailValidation(it)
    if (it != ErrorStatus.FAIL && !user.value.email.isNullOrEmpty() && !user.value.confirmEmail.isNullOrEmpty()) {
        user.value = user.value.copy(
            isErrorConfirmEmail = user.value.email != user.value.confirmEmail
        )
        onUserChange(user.value)
    }
}

private fun passwordChanged(user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: String) {
    user.value = user.value.copy(password = it)
    onUserChange(user.value)
}

private fun passwordValidated(onPasswordValidation: (ErrorStatus) -> Unit, user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: ErrorStatus) {
    onPasswordValidation(it)
    // Passwords are not lowercased, so this comparison is case-sensitive.
    if (it != ErrorStatus.FAIL && !user.value.password.isNullOrEmpty() && !user.value.confirmPassword.isNullOrEmpty()) {
        user.value = user.value.copy(
            isErrorConfirmPassword = user.value.password != user.value.confirmPassword
        )
        onUserChange(user.value)
    }
}

private fun confirmPasswordChanged(user: MutableState<UserEntity>, onUserChange: (UserEntity) -> Unit, it: String) {
    user.value = user.value.copy(confirmPassword = it)
    onUserChange(user.value)
}

private fun confirmPasswordValidated(onConfirmPasswordValidation: (ErrorStatus) -> Unit, it: ErrorStatus) {
    onConfirmPasswordValidation(it)
}

private fun checkTermsPrivacyChanged(onCheckTermsPrivacy: (Boolean) -> Unit, checkTermsPrivacy: Boolean, it: Boolean) {
    // Sends the negation of the current checkbox state, so false becomes true; the incoming value
    // is not used.
    onCheckTermsPrivacy(!checkTermsPrivacy)
}
