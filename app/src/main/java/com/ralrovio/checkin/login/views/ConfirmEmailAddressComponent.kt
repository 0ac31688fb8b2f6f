/*
 * Declares the contract of an email confirmation screen: the UI reads State through Model and
 * reports user actions through Events, while the host supplies Dependencies whose output callback
 * receives each result.
 */
package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.user.UserRepository

interface ConfirmEmailAddressComponent {

    /**
     * expirationTime holds whole minutes, minutes and seconds hold countdown text pushed in by
     * onCountDownChange, and showCountDown stays false until a link has been sent.
     */
    data class State(
        val expirationTime: Int = 0,
        val minutes: String = "",
        val seconds: String = "",
        val showCountDown: Boolean = false,
        val userEmail: String = ""
    )

    sealed class Output {
        data object Login: Output()
        class Error(val title: String, val message: String): Output()
    }

    interface Events {
        fun onReturnLogin()
        fun onResendLink()
        fun onCountDownChange(minutes: String, seconds: String)
    }

    interface Dependencies {
        val output: (Output) -> Unit
        val userRepository: UserRepository
    }

    interface Model: Events {
        val state: Value<State>
    }

    val model: Model
}
