/*
 * Declares the contract for an initial check-in form. The UI observes State through Model.state
 * and calls the Events methods. The component reports testing status and its choice of next step
 * to its parent through the Dependencies output callback.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

interface CheckInIAutomaticTestInitialFormComponent {

    val model: Model

    interface Model : Events {

        val state: Value<State>

    }

    data class State(
        val loading: Boolean = false,
        val allowSaveTest: Boolean = false,
        val checkIn: DeviceCheckIn = DeviceCheckIn(),
        val deviceAccessories: List<String> = emptyList(),
    )

    interface Events {

        fun onFormChange(checkIn: DeviceCheckIn)

        fun onOptionChange(value: String, isComment: Boolean, options: List<String>)

        fun onBack()

        fun onContinue()

    }

    interface Dependencies {

        val output: (Output) -> Unit

        val checkInRepository: CheckInRepository

    }

    /**
     * Values sent to the parent. IsTesting carries an active flag, ManualTest and AutomaticTest
     * choose the next test path, and Back leaves the form.
     */
    sealed class Output {

        class IsTesting(val active: Boolean) : Output()
        data object ManualTest : Output()
        class AutomaticTest(val checkIn: DeviceCheckIn) : Output()
        data object Back : Output()

    }

}
