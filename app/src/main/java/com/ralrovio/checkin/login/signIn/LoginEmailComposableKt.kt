/*
 * Private extension helpers connect the login e-mail screen's Compose state to its model. Typed
 * e-mail, password and chosen language go to the model, and the continue action starts login only
 * when the current screen state permits it.
 */
package com.ralrovio.checkin.login.signIn

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.adcentral.localization.model.LocalizationLanguages
import com.ralrovio.checkin.model.ErrorStatus

// Top-level helpers of the login e-mail screen. They read and write the screen state
// and forward user actions to the login model.

private fun State<LoginEmailComponent.State>.loginState(): LoginEmailComponent.State {
    return this.value
}

private fun LoginEmailComponent.Model.onLanguageSelected(it: LocalizationLanguages) {
    this.onSetLanguage(it)
}

private fun MutableState<String>.emailValue(): String {
    return this.value
}

private fun MutableState<String>.setEmailValue(value: String) {
    this.value = value
}

private fun LoginEmailComponent.Model.onEmailChanged(
    email: MutableState<String>,
    it: String
) {
    email.setEmailValue(value = it.lowercase())
    this.setEmail(it.lowercase())
}

private fun LoginEmailComponent.Model.onEmailError(it: ErrorStatus) {
    this.onEmailError(it)
}

private fun LoginEmailComponent.Model.onPasswordChanged(it: String) {
    this.setPassword(it)
}

private fun LoginEmailComponent.Model.onContinueClick(state: State<LoginEmailComponent.State>) {
    // When allowContinue is false, the click does nothing.
    if (state.loginState().allowContinue) this.login()
}
