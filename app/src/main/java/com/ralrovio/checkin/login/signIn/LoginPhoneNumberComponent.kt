/*
 * Defines the contract for a phone-number sign-in screen: Model exposes an observable State stream
 * alongside the Events handlers for user actions, and each result leaves through the output
 * callback in Dependencies as one Output case.
 */
package com.ralrovio.checkin.login.signIn

import com.adcentral.localization.model.LocalizationLanguages
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository

interface LoginPhoneNumberComponent {

    /**
     * Starts with country code "1", an empty number, continue disallowed, not loading, and the
     * English display name as language.
     */
    data class State(
        val code: String = "1",
        val number: String = "",
        val allowContinue: Boolean = false,
        val loading: Boolean = false,
        val language: String = LocalizationLanguages.ENGLISH.displayName,
    )

    /**
     * Success carries the entered country code and number, and Error carries a title and message
     * for display.
     */
    sealed class Output {
        class Success(val countryCode: String, val phoneNumber: String) : Output()
        data object Register : Output()
        data object LoginEmail : Output()
        data object NoAccountWithPhoneNumber : Output()
        class Error(val title: String, val message: String): Output()
    }

    interface Model: Events {
        val state: Value<State>
    }

    interface Events {
        fun login()
        fun setCode(value: String)
        fun setNumber(value: String)
        fun onRegister()
        fun onLoginEmail()
        fun onSetLanguage(language: LocalizationLanguages)
    }

    interface Dependencies {
        val userRepository: UserRepository
        val authRepository: AuthRepository
        val utilRepository: UtilRepository
        val output: (Output) -> Unit
    }

    val model: Model
}
