/*
 * Declares the sites component contract: its Model doubles as the (currently empty) Events sink
 * and publishes an observable State holding only a device label that defaults to "TV".
 */
package com.ralrovio.checkin.sites

import com.arkivanov.decompose.value.Value

interface AdCentralSitesComponent {
    val model: Model
    interface Dependencies {

    }

    interface Model : Events {
        val state: Value<State>
    }

    sealed class Output {}

    sealed interface Events {}

    data class State(
        val device: String = "TV"
    )
}
