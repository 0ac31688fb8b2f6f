/*
 * Declares the contract for a phone-number verification screen: its dependencies, observable
 * state, the results it reports and the user events it accepts. A view reads `Model.state` and
 * calls the `Events` methods. The component sends its results to its parent through the `output`
 * callback. The top-level factory returns `VerifyPhoneNumberComponentImpl` typed as the interface.
 */
package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.model.login.VerificationCodeSource
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.arkivanov.decompose.ComponentContext

interface VerifyPhoneNumberComponent {

    interface Dependencies {
        val authRepository: AuthRepository
        val userRepository: UserRepository
        /**
         * Results leave the component only as `Output` values passed to this callback.
         */
        val output: (Output) -> Unit
    }

    /**
     * Defaults give empty strings, a zero expiration time, continuing disabled and the countdown
     * hidden.
     */
    data class State(
        val loading: Boolean = false,
        val source: VerificationCodeSource = VerificationCodeSource.VERIFICATION,
        val code: VerifyPhoneNumberCode = VerifyPhoneNumberCode(),
        val countryCode: String = "",
        val phoneNumber: String = "",
        val allowContinue: Boolean = false,
        val expirationTime: Int = 0,
        val minutes: String = "",
        val seconds: String = "",
        val showCountDown: Boolean = false,
    )

    sealed class Output {
        data object Success : Output()
        data object Cancel : Output()
        data object ResendCode : Output()
        class Auth(val customToken: String) : Output()
        class Error(val title: String, val message: String) : Output()
    }

    interface Events {
        fun onCodeChange(code: VerifyPhoneNumberCode)
        fun onVerifyCode()
        fun onCancel()
        /**
         * Minutes and seconds arrive as strings, matching the `State.minutes` and `State.seconds`
         * fields.
         */
        fun onCountDownChange(minutes: String, seconds: String)
        fun onResendCode()
        fun onTimeout()
    }

    /**
     * One object gives the view both the observable state and every event handler.
     */
    interface Model : Events {
        val state: Value<State>
    }

    val model: Model
}

/**
 * Shares the interface's name, so callers build it as if calling a constructor.
 */
fun VerifyPhoneNumberComponent(
    countryCode: String,
    phoneNumber: String,
    source: VerificationCodeSource,
    context: ComponentContext,
    dependencies: VerifyPhoneNumberComponent.Dependencies
): VerifyPhoneNumberComponent =
    VerifyPhoneNumberComponentImpl(
        countryCode = countryCode,
        phoneNumber = phoneNumber,
        source = source,
        context = context,
        dependencies = dependencies
    )
