/*
 * Defines the loading dashboard contract: callers observe State through model, Events declares no
 * handlers, and Success is the sole Output.
 */
package com.ralrovio.checkin.dashboard

import com.arkivanov.decompose.value.Value

interface LoadingDashboardComponent {
    val model: Model

    data class State(
        val isError: Boolean = false
    )

    interface Events

    interface Model : Events {
        val state: Value<State>
    }

    sealed class Output {
        object Success : Output()
    }
}
