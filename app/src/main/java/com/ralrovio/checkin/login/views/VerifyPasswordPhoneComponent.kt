/*
 * Defines the contract for a phone-code verification screen. It covers the State snapshot the view
 * observes through Model.state, the Events the view calls, the Dependencies an implementation
 * needs, and the Outputs it reports. The top-level factory builds VerifyPasswordPhoneComponentImpl
 * from a country code, a phone number and a context.
 */
package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.model.user.UserEntity
import com.ralrovio.checkin.repository.user.UserRepository
import com.arkivanov.decompose.ComponentContext

interface VerifyPasswordPhoneComponent {

    val model: Model

    /**
     * By default, continuing is blocked, the countdown is hidden and the expiration time is zero
     * until an implementation fills them in.
     */
    data class State(
        val code: VerifyPhoneNumberCode = VerifyPhoneNumberCode(),
        val allowContinue: Boolean = false,
        val phoneNumber: String = "",
        val expirationTime: Int = 0,
        val minutes: String = "",
        val seconds: String = "",
        val showCountDown: Boolean = false,
        val countryCode:String = "",
        val phoneNumberIncomplete:String = ""
    )

    interface Dependencies {
        val userRepository: UserRepository
        /**
         * The single channel for every result, Cancel, Success, CodeNotExist and Error; the
         * component reports outcomes here.
         */
        val output: (Output) -> Unit
    }

    sealed class Output {
        data object Cancel : Output()
        /**
         * Carries the same user, verification code and phone number that
         * ResetPasswordComponentImpl takes in its constructor.
         */
        class Success(val user: UserEntity, val verificationCode:String, val phoneNumber:String) : Output()
        data object CodeNotExist : Output()
        class Error(val title: String, val message: String) : Output()
    }

    interface Model : Events {
        val state: Value<State>
    }

    interface Events {

        fun onCodeChange(code: VerifyPhoneNumberCode)

        fun onVerifyCode()

        fun onCancel()

        fun onCountDownChange(minutes: String, seconds: String)

        fun onResendCode()

        fun onTimeout()
    }
}

/**
 * Named like the interface, so callers create the component as if calling a constructor and never
 * name the implementation type; arguments are passed through in the same order.
 */
fun VerifyPasswordPhoneComponent(
    countryCode: String,
    phoneNumber: String,
    context: ComponentContext,
    dependencies: VerifyPasswordPhoneComponent.Dependencies
): VerifyPasswordPhoneComponent {
    return VerifyPasswordPhoneComponentImpl(
        countryCode,
        phoneNumber,
        context,
        dependencies
    )
}
