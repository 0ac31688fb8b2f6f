/*
 * Declares the contract for the email-not-migrated screen: a model exposing the user name and
 * email as observable state, with a user repository as its only dependency.
 */
package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.user.UserRepository

interface EmailNotMigratedComponent {

    val model: Model

    data class State(
        val userName: String,
        val email: String,
    )

    interface Dependencies {
        val userRepository: UserRepository
    }

    interface Model : Events {

        val state: Value<State>
    }

    /**
     * Empty, so Model carries no user actions.
     */
    interface Events
}
