/*
 * Declares the contract for the loading step: an observable State holding an error flag, a retry
 * event, and a Success output that is sent through the callback supplied in Dependencies.
 */
package com.ralrovio.checkin.base.login

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.user.UserRepository

interface LoadingComponent {

    val model: Model

    data class State(
        val isError: Boolean = false
    )

    interface Events {
        fun onRetry()
    }

    interface Model : Events {
        val state: Value<State>
    }

    sealed class Output {
        object Success : Output()
    }

    interface Dependencies {
        val userRepository: UserRepository
        val authRepository: AuthRepository
        /**
         * Callback that receives every Output the component emits.
         */
        val output: (Output) -> Unit
    }
}
