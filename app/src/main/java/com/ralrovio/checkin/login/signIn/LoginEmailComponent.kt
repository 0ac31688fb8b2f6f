/*
 * Declares the contract for an email-and-password sign-in screen. A Model exposes an observable
 * State and the Events the view calls, and the screen reports navigation or failures to its host
 * only through the Output callback in Dependencies, which also supplies the repositories it needs.
 */
package com.ralrovio.checkin.login.signIn

import com.adcentral.localization.model.LocalizationLanguages
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository

interface LoginEmailComponent {
    val model: Model

    /**
     * Model pairs the read side, an observable State, with the write side, the Events that change
     * it.
     */
    interface Model : Events {
        val state: Value<State>
    }

    sealed class Output {
        data object Register: Output()
        data object LoginPhone: Output()

        /**
         * Error carries already-localized text for display. Unlike its siblings it is a plain
         * class, so two separate instances never compare equal.
         */
        class Error(val title: String, val message: String): Output()

        data object ForgotPassword: Output()

        data object BadEmailOrPassword: Output()
    }

    data class State(
        val email: String = "",
        val password: String = "",
        val isValidEmail: ErrorStatus = ErrorStatus.NONE,
        val allowContinue: Boolean = false,
        val loading: Boolean = false,
        val language: String = LocalizationLanguages.ENGLISH.displayName
    )

    interface Events {
        fun login()

        fun setEmail(value: String)

        fun setPassword(value: String)

        fun onRegister()

        fun onForgotPassword()

        fun onLoginPhone()

        fun onEmailError(value: ErrorStatus)

        fun onSetLanguage(language: LocalizationLanguages)
    }

    interface Dependencies {
        val output: (Output) -> Unit

        val authRepository: AuthRepository

        val userRepository: UserRepository

        val utilRepository: UtilRepository
    }
}
