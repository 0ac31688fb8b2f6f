/*
 * Declares the contract for a sign-up screen. A Model both exposes an observable State and accepts
 * the user's Events. Dependencies supply the auth and user repositories plus an output callback,
 * and the sealed Output lists the results that callback can receive.
 */
package com.ralrovio.checkin.login.signUp

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.user.UserEntity
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.user.UserRepository

interface SignUpComponent {
    val model: Model
    interface Events {
        fun onUserChange(user: UserEntity)
        fun onFirstNameError(value: ErrorStatus)
        fun onLastNameError(value: ErrorStatus)
        fun onEmailError(value: ErrorStatus)
        fun onPasswordError(value: ErrorStatus)
        fun onConfirmPasswordError(value: ErrorStatus)
        fun onCheckTermsPrivacy(value:Boolean)
        fun onCreateUser()
        fun goToLogin()
        fun onConfirmEmailError(value: ErrorStatus)
        fun onCloseCprModal()
        fun onClickTermsURL()
        fun onClickPrivacyURL()
    }

    /**
     * Every validation field starts at ErrorStatus.NONE and every flag starts false, so a default
     * State is an empty UserEntity with continuing, loading and the modal all off.
     */
    data class State(
        val user: UserEntity = UserEntity(),
        val firstNameIsValid: ErrorStatus = ErrorStatus.NONE,
        val lastNameIsValid: ErrorStatus = ErrorStatus.NONE,
        val emailIsValid: ErrorStatus = ErrorStatus.NONE,
        val passwordIsValid: ErrorStatus = ErrorStatus.NONE,
        val confirmPasswordIsValid: ErrorStatus = ErrorStatus.NONE,
        val checkTermsAndPrivacy: Boolean = false,
        val allowContinue: Boolean = false,
        val loading: Boolean = false,
        val confirmEmailIsValid: ErrorStatus = ErrorStatus.NONE,
        val showCprModal: Boolean = false
    )

    /**
     * Each Output value is delivered through Dependencies.output.
     */
    sealed class Output {
        class Warning(val title: String, val message: String) : Output()
        class Success(val token: String) : Output()
        data object EmailExists : Output()
        class Error(val title: String, val message: String) : Output()
        data object Login : Output(){
            override fun toString(): String {
                return "Login"
            }
        }
    }

    /**
     * Because Model extends Events, the one object handed to the UI both publishes state and
     * receives the user's actions.
     */
    interface Model : Events {
        val state: Value<State>
    }

    interface Dependencies {
        val authRepository: AuthRepository
        val userRepository: UserRepository
        /**
         * The callback receives each Output.
         */
        val output: (Output) -> Unit
    }
}
