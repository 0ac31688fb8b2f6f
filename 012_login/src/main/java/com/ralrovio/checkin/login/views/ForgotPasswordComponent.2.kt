package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.user.UserRepository

interface ForgotPasswordComponent {
    val model: Model

    /**
     * Defaults are empty with continue disabled until both fields are set through the Model.
     */
    data class State(
        val countryCode: String = "",
        val phoneNumber: String = "",
        val allowContinue: Boolean = false
    )

    interface Model {
        val state: Value<State>

        fun onLogin()

        fun onSetCountryCode(countryCode: String)

        fun onSetPhoneNumber(phoneNumber: String)

        fun onSendCode()
    }

    interface Dependencies {
        val userRepository: UserRepository

        /**
         * Every result leaves the component through this callback; navigation is left to the
         * caller.
         */
        val output: (Output) -> Unit
    }

    sealed class Output {
        object Login : Output()
        object NoAccountWithNumber : Output()
        class Error(val title: String, val message: String) : Output()
        /**
         * Carries the entered number so the next step can reuse it without asking again.
         */
        class Success(val countryCode: String, val phoneNumber: String) : Output()
    }
}

fun ForgotPasswordComponent(
    context: ComponentContext,
    dependencies: ForgotPasswordComponent.Dependencies
): ForgotPasswordComponent = ForgotPasswordComponentImpl(context, dependencies)
