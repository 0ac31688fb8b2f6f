/*
 * Declares a confirmation screen with a single Finished state and one Success output, where
 * onLogin is the only user action; the factory below builds ConfirmPasswordComponentImpl from the
 * given context and dependencies.
 */
package com.ralrovio.checkin.login.views

import com.arkivanov.decompose.value.Value
import com.arkivanov.decompose.ComponentContext

interface ConfirmPasswordComponent {
    sealed class State {
        data object Finished : State()
    }

    sealed class Output {
        data object Success : Output()
    }

    interface Events {
        fun onLogin()
    }

    interface Dependencies {
        val output: (Output) -> Unit
    }

    interface Model : Events {
        val state: Value<State>
    }

    val model: Model
}

fun ConfirmPasswordComponent(
    context: ComponentContext,
    dependencies: ConfirmPasswordComponent.Dependencies,
): ConfirmPasswordComponent =
    ConfirmPasswordComponentImpl(context, dependencies)
