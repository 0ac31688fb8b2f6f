/*
 * Runs a phone-number login screen by holding one State value, updating it from the model's
 * setters and turning user actions into outputs. Every edit goes through the data property, which
 * writes the MutableValue that the model exposes, and setCode and setNumber then recompute
 * allowContinue. login sets loading, checks the number with userRepository in a
 * resume/pause-scoped coroutine, clears loading, and emits Success, NoAccountWithPhoneNumber or
 * Error. On creation the stored locale is copied into state and any authorized session is signed
 * out.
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

internal class LoginPhoneNumberComponentImpl(
    context: ComponentContext,
    dependencies: LoginPhoneNumberComponent.Dependencies,
    setLanguage: (String) -> Unit
): LoginPhoneNumberComponent, ComponentContext by context, LoginPhoneNumberComponent.Dependencies by dependencies {

    private val state = MutableValue(LoginPhoneNumberComponent.State())

    init {
        val model = utilRepository.getLanguageSettings()
       // data reads state.value, which is set up before this runs, so this copies the default
       // State with only the saved locale changed.
       state.value = data.copy(
            language = model.locale
        )

        // An already authorized session is signed out when this screen is created, so login starts
        // signed out.
        createDestroyLaunch {
            if (authRepository.authStateFlow.value is AuthState.Authorized) {
                authRepository.signOut()
            }
        }
    }

    override val model = object : LoginPhoneNumberComponent.Model {
        // The same MutableValue is exposed as a read-only Value, so observers can read it while
        // writes stay inside this class.
        override val state: Value<LoginPhoneNumberComponent.State> = this@LoginPhoneNumberComponentImpl.state
        override fun login() {
            data = data.copy(loading = true)
            // code and number are captured before launching, so the request and the Success output
            // use the values from the moment of the tap, even if the fields change while it runs.
            val code = data.code
            val number = data.number
            resumePauseLaunch {
                val user = userRepository.phoneNumberExists(code, number)

                // loading is cleared before branching, so it is reset for every outcome of the
                // result.
                data = data.copy(loading = false)

                // A null result or a null exists flag falls through to Error.
                when(user?.exists) {
                    true -> {
                        output(
                            LoginPhoneNumberComponent.Output.Success(
                                countryCode = code,
                                phoneNumber = number
                            )
                        )
                    }
                    false-> {
                        output(
                            LoginPhoneNumberComponent.Output.NoAccountWithPhoneNumber
                        )
                    }
                    else -> {
                        output(
                            LoginPhoneNumberComponent.Output.Error(
                                title = MR.strings.unexpected_error.localized(),
                                message = MR.strings.something_went_wrong_oops.localized()
                            )
                        )
                    }
                }
            }
        }

        override fun setCode(value: String) {
            data = data.copy(
                code = value
            )
            // allowContinue is recomputed after every edit so it always matches the current
            // fields.
            allowLogin()
        }

        override fun setNumber(value: String) {
            data = data.copy(
                number = value
            )
            allowLogin()
        }

        // Emits an output without changing state.
        override fun onRegister() {
            output(
                LoginPhoneNumberComponent.Output.Register
            )
        }

        override fun onLoginEmail() {
            output(
                LoginPhoneNumberComponent.Output.LoginEmail
            )
        }

        override fun onSetLanguage(language: LocalizationLanguages) {

            data = data.copy(
                language = language.isoCode
            )
            // The ISO code is both stored in state and passed to setLanguage.
            setLanguage(language.isoCode)
        }

    }

    /**
     * Called after each code or number edit. For example, code "1" with number "5551234" gives
     * true, while an empty code gives false whatever the number is.
     */
    private fun allowLogin() {
        // Length is the raw character count, e.g. "5551234" (7) passes and "555123" (6) does not.
        val result = data.code.isNotEmpty() && data.number.isNotEmpty() && data.number.count() in 7..15
        data = data.copy(
            allowContinue = result
        )
    }

    /**
     * Every write replaces state.value, so each assignment is published to observers of
     * model.state.
     */
    var data: LoginPhoneNumberComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }
}
