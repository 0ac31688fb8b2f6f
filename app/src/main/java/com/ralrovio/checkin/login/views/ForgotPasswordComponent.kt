/*
 * Defines the contract of a forgot-password screen. The UI observes State through Model and
 * reports edits and actions through Events. Each result leaves through the output callback of
 * Dependencies, which the factory below hands to the implementation together with the component
 * context.
 */
package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.user.UserRepository
import com.arkivanov.decompose.ComponentContext

interface ForgotPasswordComponent {

    val model: Model

    sealed class Output {
        /**
         * Only Success carries the entered number, split into country code and phone number.
         */
        class Success(val countryCode: String, val phoneNumber: String) : Output()
        data object Login : Output()
        data object NoAccountWithNumber : Output()
        class Error(val title: String, val message: String) : Output()
    }

    interface Model : Events {
        val state: Value<State>
    }

    interface Events {
        fun onSetCountryCode(countryCode: String)
        fun onSetPhoneNumber(phoneNumber: String)
        fun onLogin()
        fun onSendCode()
    }

    /**
     * Defaults: country code "1", an empty phone number, and continue disabled.
     */
    data class State(
        val countryCode: String = "1",
        val phoneNumber: String = "",
        val allowContinue: Boolean = false,
    )

    /**
     * The user repository is the only service this component receives, and output is its only way
     * to report results.
     */
    interface Dependencies {
        val userRepository: UserRepository
        val output: (Output) -> Unit
    }
}

/**
 * Callers get only the interface, never the implementation class.
 */
fun ForgotPasswordComponent(
    context: ComponentContext,
    dependencies: ForgotPasswordComponent.Dependencies
): ForgotPasswordComponent = ForgotPasswordComponentImpl(context, dependencies)
