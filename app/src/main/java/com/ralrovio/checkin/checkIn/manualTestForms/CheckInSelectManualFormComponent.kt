/*
 * Declares a component contract in which the UI observes State through Model and calls its Events,
 * and each event is meant to leave as an Output passed to the output callback held by
 * Dependencies. Back and SelectDevice mirror onBack and onSelectDevice one to one.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.server.model.device.DeviceTypes

interface CheckInSelectManualFormComponent {
    val model: Model

    interface Model: Events {
        val state: Value<State>
    }

    interface Dependencies {
        val output: (Output) -> Unit
    }

    interface Events {
        fun onBack()
        fun onSelectDevice(deviceType: DeviceTypes)
    }

    data class State(
        val device: String = "Android"
    )

    sealed class Output {
        class SelectDevice(val deviceType: DeviceTypes) : Output()
        data object Back : Output()
    }
}
