/*
 * Drives the screen that connects and pairs an iOS device, publishing a screen `State` plus a
 * `ComponentState` holding the paired udid and view mode. Once started, the component collects the
 * connected-device list and looks only at its first entry. A udid different from the stored one is
 * polled through `awaitDevicePair`; the result then picks `DeviceError`, `DeviceLocked` or
 * `DeviceOK`, and only iPhones are accepted. Once a device has been read, losing every USB
 * connection clears the udid and cancels the collection.
 */
package com.ralrovio.checkin.checkIn.connection

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent.ComponentState
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent.Dependencies
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent.Output
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent.State
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent.State.ConnectDevice
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent.State.DeviceConnected
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent.State.DeviceError
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent.State.DeviceLocked
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent.State.DeviceOK
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent.State.TrustThisComputer
import com.ralrovio.iosdevicetester.DeviceType
import com.ralrovio.iosdevicetester.IosDeviceConnectionType
import com.ralrovio.iosdevicetester.IosDevicePairingInfo
import com.ralrovio.iosdevicetester.IosDeviceTester
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * `restartState` makes `onReviewDeviceIOS` reset the screen to `ConnectDevice`; `checkIMEI` is
 * passed unchanged in `Output.ReviewDeviceIOS`.
 */
internal class CheckInConnectIOSDeviceComponentImpl(
    mode: CheckInConnectIOSDeviceViewMode = CheckInConnectIOSDeviceViewMode.FULL_SCREEN,
    context: ComponentContext,
    dependencies: Dependencies,
    uuid: String? = null,
    private val restartState: Boolean = false,
    private val checkIMEI: Boolean = true
) : CheckInConnectIOSDeviceComponent, ComponentContext by context, Dependencies by dependencies {

    /**
     * Every new session starts at `ConnectDevice` until a device list arrives.
     */
    private val state: MutableValue<State> = MutableValue(State.ConnectDevice)
    private val componentState = MutableValue(ComponentState())

    override val model = object : CheckInConnectIOSDeviceComponent.Model {
        override val state: Value<State> = this@CheckInConnectIOSDeviceComponentImpl.state
        override val componentState: Value<ComponentState> = this@CheckInConnectIOSDeviceComponentImpl.componentState

        override fun onBack() = output(Output.Back)
        override fun onReviewDeviceIOS() {
            // The reset happens before `output`, so the state is already back at `ConnectDevice`
            // when the review output is sent.
            if (restartState) {
                data = ConnectDevice
            }

            output(Output.ReviewDeviceIOS(checkIMEI))
        }
    }

    /**
     * Reading and writing go through the `MutableValue`, so each assignment is published to
     * observers of `model.state`.
     */
    private var data: State
        get() = state.value
        set(value) {
            state.value = value
        }

    /**
     * The same pattern applies here: each assignment replaces the value that
     * `model.componentState` exposes.
     */
    internal var componentData: ComponentState
        get() = componentState.value
        set(value) {
            componentState.value = value
        }

    init {
        // A null `uuid` becomes an empty string, so any real udid seen later counts as a new
        // device.
        componentData = componentData.copy(viewMode = mode, uuid = uuid ?: "")

        resumePauseLaunch {
            IosDeviceTester.connectedDevices.collect { devices ->
                if (devices.isEmpty()) {
                    this@CheckInConnectIOSDeviceComponentImpl.componentData = componentData.copy(uuid = "")
                } else {
                    // When several devices are connected, only the first one in the list is
                    // handled.
                    val device = devices[0]
                    // This output is sent for every non-empty list, even when the first device is
                    // already paired.
                    output(Output.DeviceConnected)

                    // Trigger pairing if this is a new device
                    if (device.udid != componentData.uuid) {
                        data = DeviceConnected

                        val pairingInfo = awaitDevicePair(device.udid)

                        // Branch order matters. For example, `isPaired=true`,
                        // `passwordRequired=null` and `deviceLocked=false` match neither of the
                        // next two branches, because null is neither true nor false, so the result
                        // is `DeviceError`.
                        data = when {
                            pairingInfo.isPaired == false -> DeviceError
                            pairingInfo.passwordRequired == true || pairingInfo.deviceLocked == true -> DeviceLocked

                            pairingInfo.isPaired == true && pairingInfo.passwordRequired == false && pairingInfo.deviceLocked == false -> {
                                if (isValidIosDeviceType(device.udid)) {
                                    // The paired device's uuid is kept, so later lists with the
                                    // same device do not pair it again. This arms the
                                    // USB-disconnect check below.
                                    componentData = componentData.copy(uuid = device.udid)
                                    // This changes the current value in place; no new
                                    // `ComponentState` is assigned.
                                    componentData.wasReading = true
                                    output(Output.DevicePaired)
                                    DeviceOK
                                } else {
                                    DeviceError
                                }
                            }

                            else -> DeviceError
                        }
                    }
                }

                // The check also runs for an empty list, because an empty list has no USB device
                // either.
                if (devices.none { it.connectionType == IosDeviceConnectionType.USB } && componentData.wasReading) {
                    this@CheckInConnectIOSDeviceComponentImpl.componentData =
                        this@CheckInConnectIOSDeviceComponentImpl.componentData.copy(uuid = "")
                    // This cancels the enclosing coroutine scope, so no further device lists are
                    // handled.
                    cancel()
                }
            }
        }
    }

    // Polls the pairing info for up to 60 seconds while the device is unpaired or locked
    private suspend fun awaitDevicePair(udid: String): IosDevicePairingInfo {
        // This first call is outside `runCatching`, so a failure here ends the collecting
        // coroutine.
        var pairingInfo = deviceDataRepository.pairingInfo(udid)
        withTimeoutOrNull(60_000L) {
            // `passwordRequired` is not checked in the loop; a device that needs a password but is
            // not locked leaves the loop at once.
            while (pairingInfo.isPaired == false || pairingInfo.deviceLocked == true) {
                data = TrustThisComputer
                // A failed poll is logged and the previous `pairingInfo` is kept for the next loop
                // check.
                runCatching {
                    pairingInfo = deviceDataRepository.pairingInfo(udid)
                }.onFailure {
                    logger.w(it, "Device Pairing problem caused by")
                }
                // With a 1 s pause and a 60 s limit, the loop makes about 60 polls; after that,
                // the last result is returned even if the device is still unpaired.
                delay(1000L)
            }
        }
        return pairingInfo
    }

    private suspend fun isValidIosDeviceType(udid: String): Boolean {
        // Any device type other than `IPHONE` gives false, which leads to `DeviceError`.
        return IosDeviceTester.deviceType(udid) == DeviceType.IPHONE
    }
}
