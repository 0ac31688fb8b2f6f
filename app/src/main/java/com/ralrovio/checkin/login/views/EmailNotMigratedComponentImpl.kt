/*
 * Wraps the user name and email given at construction in observable state, and on creation
 * launches a cprUserBlocked call on the repository with those values. The model only reads that
 * state.
 */
package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch

internal class EmailNotMigratedComponentImpl(
    userName: String,
    email: String,
    context: ComponentContext,
    dependencies: EmailNotMigratedComponent.Dependencies
) : EmailNotMigratedComponent, ComponentContext by context, EmailNotMigratedComponent.Dependencies by dependencies {

    private val state = MutableValue<EmailNotMigratedComponent.State>(
        EmailNotMigratedComponent.State(
            userName = userName,
            email = email,
        )
    )

    /**
     * Reads return the current state value; writes replace it and notify observers.
     */
    private var data: EmailNotMigratedComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    init {
        // The launched block reads data when it runs, so it passes the current state rather than
        // the constructor arguments.
        resumePauseLaunch {
            userRepository.cprUserBlocked(
                userName = data.userName,
                email = data.email
            )
        }
    }

    override val model = object : EmailNotMigratedComponent.Model {

        override val state: Value<EmailNotMigratedComponent.State> = this@EmailNotMigratedComponentImpl.state
    }
}
