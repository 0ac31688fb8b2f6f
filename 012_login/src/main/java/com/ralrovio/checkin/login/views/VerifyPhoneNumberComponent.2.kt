package com.ralrovio.checkin.login.views

import androidx.compose.runtime.Stable
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import com.ralrovio.checkin.model.login.VerificationCodeSource
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.user.UserRepository

interface VerifyPhoneNumberComponent {
    interface Model {
        val state: Value<State>

        fun onCodeChange(code: VerifyPhoneNumberCode)

        /**
         * Only state and onCodeChange must be implemented; the other callbacks default to doing
         * nothing.
         */
        fun onVerifyCode() = Unit

        fun onCancel() = Unit

        fun onResendCode() = Unit

        fun onCountDownChange(minutes: String, seconds: String) = Unit

        fun onTimeout() = Unit
    }

    /**
     * Success follows VERIFICATION, Auth carries the customToken from AUTH, and Error may have an
     * empty message.
     */
    sealed class Output {
        data object Success : Output()
        data object Cancel : Output()
        data object ResendCode : Output()
        data class Auth(val customToken: String) : Output()
        data class Error(val title: String, val message: String) : Output()
    }

    interface Dependencies {
        /**
         * The component reports every result to its parent through this callback.
         */
        val output: (Output) -> Unit
        val userRepository: UserRepository
        val authRepository: AuthRepository
    }

    /**
     * State is immutable, and each change is made with copy and a new value.
     */
    @Stable
    data class State(
        val isLoading: Boolean = false,
        val source: VerificationCodeSource = VerificationCodeSource.VERIFICATION,
        val code: VerifyPhoneNumberCode = VerifyPhoneNumberCode(),

        // To trigger phone auth
        // these fields not null
        val countryCode: String? = null,
        val phoneNumber: String? = null,

        val isCodeValid: Boolean = false,
        val attempts: Int = 1,
        val minutes: String = "",
        val seconds: String = "",
        val isCodeSent: Boolean = false
    )

    val model: Model
}

/**
 * The factory returns the internal implementation behind the public interface.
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
