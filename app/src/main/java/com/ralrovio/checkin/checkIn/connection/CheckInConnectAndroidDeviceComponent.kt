/*
 * Contract of a device-connection screen component: its Model exposes observable State and
 * ComponentState values and receives user Events, while results go to the host through the Output
 * callback in Dependencies.
 */
package com.ralrovio.checkin.checkIn.connection

import com.arkivanov.decompose.value.Value

interface CheckInConnectAndroidDeviceComponent {
    val model: Model

    interface Model : Events {
        val state: Value<State>
        val componentState: Value<ComponentState>
    }

    sealed class State {
        data object ConnectDevice : State()
        data object DeviceConnected : State()
        data object DeviceOK : State()
    }

    interface Events {
        fun onReviewDeviceAndroid()
        fun onBack()
    }

    sealed class Output {
        data object Back : Output()
        data object DevicePaired : Output()
        data object DeviceConnected : Output()
        /**
         * The only output case that carries data: the checkIMEI flag and the device colour string.
         */
        class ReviewDeviceAndroid(val checkIMEI: Boolean, val deviceColor: String) : Output()
    }

    /**
     * By default the view is full-screen with an empty uuid; wasReading and isDiagnostics are var,
     * so they can change in place.
     */
    data class ComponentState(
        val viewMode: CheckInConnectAndroidDeviceViewMode =
            CheckInConnectAndroidDeviceViewMode.FULL_SCREEN, //FULL_SCREEN, HALF_SCREEN
        val uuid: String = "",
        var wasReading: Boolean = false,
        var isDiagnostics: Boolean = false,
    )

    interface Dependencies {
        val output: (Output) -> Unit
    }
}
