/*
 * Declares the contract for the reset-password step. State holds the user being edited, two
 * password error statuses and the continue flag, and Model pairs that observable state with the
 * Events a view calls. Results leave through the Output callback in Dependencies, and the factory
 * function builds the implementation from the user, verification code, phone number, context and
 * dependencies.
 */
package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.user.UserEntity
import com.ralrovio.checkin.repository.user.UserRepository
import com.arkivanov.decompose.ComponentContext

interface ResetPasswordComponent {
    val model: Model

    data class State(
        val user: UserEntity = UserEntity(),
        val passwordValid: ErrorStatus = ErrorStatus.NONE,
        val confirmPasswordValid: ErrorStatus = ErrorStatus.NONE,
        val allowContinue: Boolean = false
    )

    interface Model : Events {
        val state: Value<State>
    }

    interface Events {
        fun onPasswordChange(value: UserEntity)

        fun onPasswordError(value: ErrorStatus)

        fun onConfirmPasswordError(value: ErrorStatus)

        fun onResetPassword()
    }

    sealed class Output {
        data object Success : Output()
        /**
         * Error carries a display title and message, while Success is a single object with no
         * payload.
         */
        class Error(val title: String, val message: String) : Output()
    }

    interface Dependencies {
        val userRepository: UserRepository

        val output: (Output) -> Unit
    }
}

fun ResetPasswordComponent(
    user: UserEntity,
    verificationCode:String,
    phoneNumber:String,
    context: ComponentContext,
    dependencies: ResetPasswordComponent.Dependencies,
): ResetPasswordComponent =
    ResetPasswordComponentImpl(user,verificationCode,phoneNumber,context, dependencies)
