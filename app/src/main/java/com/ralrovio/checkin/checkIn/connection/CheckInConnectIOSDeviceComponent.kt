/*
 * Declares the contract for a Decompose component that guides connecting an iOS device. The UI
 * reads state and componentState through Model and calls Events, and the component reports results
 * to its parent through the output callback in Dependencies.
 */
package com.ralrovio.checkin.checkIn.connection

import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.repository.device.DeviceDataRepository

interface CheckInConnectIOSDeviceComponent {
    val model: Model

    sealed class Output {
        data object DeviceConnected : Output()
        data object DevicePaired : Output()
        data object Back : Output()
        /**
         * Unlike the other outputs, this one carries the checkIMEI flag on to its receiver.
         */
        class ReviewDeviceIOS(val checkIMEI: Boolean) : Output()
    }

    sealed class State {
        data object ConnectDevice : State()
        data object DeviceConnected : State()
        data object DeviceOK : State()
        data object TrustThisComputer : State()
        data object DeviceLocked : State()
        data object DeviceError : State()
    }

    /**
     * wasReading is a var, so it can be changed on an instance already held, while the other
     * fields are fixed.
     */
    data class ComponentState(
        val viewMode: CheckInConnectIOSDeviceViewMode = CheckInConnectIOSDeviceViewMode.FULL_SCREEN,
        val uuid: String = "",
        var wasReading: Boolean = false,
    )

    /**
     * Extends Events, so one object both exposes the observable values and takes the user's
     * actions.
     */
    interface Model : Events {
        val state: Value<State>
        val componentState: Value<ComponentState>
    }

    interface Events {
        fun onReviewDeviceIOS()
        fun onBack()
    }

    interface Dependencies {
        val output: (Output) -> Unit
        val deviceDataRepository: DeviceDataRepository
    }
}
