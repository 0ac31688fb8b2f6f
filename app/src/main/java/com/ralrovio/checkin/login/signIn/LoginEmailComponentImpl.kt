/*
 * Implements the email sign-in screen by holding one State in an observable value and replacing it
 * with a changed copy on every event. Setting the email or password recomputes allowContinue.
 * Login calls the auth repository and maps its result to loading changes and Output events, and
 * navigation events go straight to the delegated output callback. On creation the stored language
 * is copied into State, and a launched task signs out any authorized session.
 */
package com.ralrovio.checkin.login.signIn

import com.adcentral.localization.MR
import com.adcentral.localization.model.LocalizationLanguages
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.client.manager.AuthState
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.repository.auth.AuthResult

class LoginEmailComponentImpl(
    context: ComponentContext,
    dependencies: LoginEmailComponent.Dependencies,
    setLanguage: (String) -> Unit
) : ComponentContext by context, LoginEmailComponent.Dependencies by dependencies, LoginEmailComponent {
    private val state = MutableValue(LoginEmailComponent.State())
    /**
     * Each read and write goes through state.value, so every copy assigned here is published to
     * observers of model.state, and each copy starts from the latest value.
     */
    private var data: LoginEmailComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    override val model: LoginEmailComponent.Model = object : LoginEmailComponent.Model {
        override val state: Value<LoginEmailComponent.State> get() = this@LoginEmailComponentImpl.state

        override fun login() {
            // Only the email flag is checked here, not allowContinue. It starts as NONE, so login
            // does nothing until onEmailError(ErrorStatus.SUCCESS) has been called.
            if(data.isValidEmail == ErrorStatus.SUCCESS) {
                resumePauseLaunch {
                    data = data.copy(loading = true)
                    // The email and password sent are read from State at this moment, so text set
                    // afterwards is not used for this attempt.
                    when(val result = authRepository.signIn(data.email, data.password)) {
                        is AuthResult.Error.BadEmailOrPassword -> {
                            data = data.copy(loading = false)
                            output(LoginEmailComponent.Output.BadEmailOrPassword)
                        }

                        AuthResult.Error.EmailExists -> TODO()
                        AuthResult.Error.UserDisabled -> TODO()
                        is AuthResult.Error.Unknown -> {
                            data = data.copy(loading = false)
                            output(LoginEmailComponent.Output.Error(
                                title = MR.strings.unexpected_error.localized(),
                                message = MR.strings.something_went_wrong_oops.localized()
                            ))
                        }
                        is AuthResult.Success -> {
                            // Success only clears loading, and no Output is sent for it.
                            data = data.copy(loading = false)
                        }
                    }
                }
            }
        }

        override fun setEmail(value: String) {
            data = data.copy(email = value)
            allowLogin()
        }

        override fun setPassword(value: String) {
            data = data.copy(password = value)
            allowLogin()
        }

        override fun onRegister() {
            output(LoginEmailComponent.Output.Register)
        }

        override fun onForgotPassword() {
            output(LoginEmailComponent.Output.ForgotPassword)
        }

        override fun onLoginPhone() {
            output(LoginEmailComponent.Output.LoginPhone)
        }

        override fun onEmailError(value: ErrorStatus) {
            data = data.copy(isValidEmail = value)
            allowLogin()
        }

        override fun onSetLanguage(language: LocalizationLanguages) {
            // The same ISO code is stored in State and passed to the setLanguage callback given to
            // the constructor.
            data = data.copy(language = language.isoCode)
            setLanguage(language.isoCode)
        }
    }

    init {
        val language = utilRepository.getLanguageSettings()
        // State starts from the saved language's locale rather than the English default.
        data = data.copy(language = language.locale)

        // Drop any session that is still signed in when the login screen opens.
        createDestroyLaunch {
            if(authRepository.authStateFlow.value is AuthState.Authorized) authRepository.signOut()
        }
    }

    private fun allowLogin() {
        data = if(data.email.isNotEmpty() && data.password.isNotEmpty())
            data.copy(allowContinue = true)
        else
            data.copy(allowContinue = false)
    }
}
