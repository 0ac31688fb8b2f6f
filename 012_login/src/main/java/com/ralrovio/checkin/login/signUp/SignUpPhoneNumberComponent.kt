package com.ralrovio.checkin.login.signUp

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.user.UserRepository

interface SignUpPhoneNumberComponent {
    val model: Model
    interface Events{
        fun onPhoneCodeChange(value: String)
        fun onPhoneNumberChange(value: String)
        fun goToLogin()
        fun onSave()
    }

    /**
     * A fresh state has phoneCode "1", an empty phoneNumber, and allowContinue and loading false.
     */
    data class State(
        val phoneCode: String = "1",
        val phoneNumber: String = "",
        val allowContinue: Boolean = false,
        val loading: Boolean = false
    )

    /**
     * Login and PhoneNumberAlreadyRegistered are singletons; Success and Error compare by
     * identity.
     */
    sealed class Output{
        data object Login: Output(){
            override fun toString(): String {
                return "Login"
            }
        }
        /**
         * Country code and number are reported as separate strings, not joined.
         */
        class Success( val countryCode: String, val phoneNumber: String): Output()
        class Error(val title: String, val message: String): Output()
        data object PhoneNumberAlreadyRegistered: Output(){
            override fun toString(): String {
                return "PhoneNumberAlreadyRegistered"
            }
        }
    }

    interface Dependencies{
        val output: (Output) -> Unit
        val userRepository: UserRepository
    }
    interface Model: Events {
        val state: Value<State>
    }
}
