/*
 * Defines the contract for the initial check-in form. The UI reads State through Model.state and
 * calls the Events methods. Dependencies provides a repository and an output callback, and results
 * such as back, manual test or automatic test leave the component only as Output values.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

interface CheckInIAutomaticTestAndroidInitialFormComponent {

    val model: Model

    sealed class Output {
        data object Back : Output()
        /**
         * Sent with true when the form opens and false just before Back, so the host can follow
         * whether a test flow is active.
         */
        class IsTesting(val active: Boolean): Output()
        data object ManualTest : Output()
        class AutomaticTest(val checkIn: DeviceCheckIn) : Output()
    }

    data class State(
        val loading: Boolean = false,
        val allowSaveTest: Boolean = false,
        val checkIn: DeviceCheckIn = DeviceCheckIn(),
        val deviceAccessories: List<String> = emptyList(),
    )

    interface Model: Events {
        val state: Value<State>
    }

    interface Dependencies {
        val checkInRepository: CheckInRepository
        val output: (Output) -> Unit
    }

    interface Events {
        fun onBack()
        fun onFormChange(checkIn: DeviceCheckIn)
        fun onContinue()
        fun onOptionChange(value: String, isComment: Boolean, options: List<String>)
    }
}
