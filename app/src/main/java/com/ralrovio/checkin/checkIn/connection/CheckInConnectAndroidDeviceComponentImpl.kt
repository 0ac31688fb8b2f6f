/*
 * Watches USB-connected Android devices for check-in and moves the screen state from ConnectDevice
 * through DeviceConnected to DeviceOK. A coroutine started by resumePauseLaunch collects
 * AndroidDeviceTester.connectedDevices. For the first device whose udid differs from the stored
 * uuid, it waits up to a minute for USB debugging to report DEVICE and checks that the device is
 * an Android phone. It then stores the udid and emits DevicePaired. The Model hands both
 * observable values to the UI and turns back and review actions into outputs.
 */
package com.ralrovio.checkin.checkIn.connection

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.iosdevicetester.DeviceType
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

internal class CheckInConnectAndroidDeviceComponentImpl(
    mode: CheckInConnectAndroidDeviceViewMode = CheckInConnectAndroidDeviceViewMode.FULL_SCREEN,
    context: ComponentContext,
    dependencies: CheckInConnectAndroidDeviceComponent.Dependencies,
    uuid: String? = null,
    restartState: Boolean = false,
    checkIMEI: Boolean = true,
    deviceColor: String,
    isDiagnostics: Boolean = false,
) : CheckInConnectAndroidDeviceComponent,
    ComponentContext by context,
    CheckInConnectAndroidDeviceComponent.Dependencies by dependencies {

    /**
     * Starts at ConnectDevice and is changed only by the device collector and by
     * onReviewDeviceAndroid.
     */
    private val state = MutableValue<CheckInConnectAndroidDeviceComponent.State>(
        CheckInConnectAndroidDeviceComponent.State.ConnectDevice,
    )
    private val componentState = MutableValue(CheckInConnectAndroidDeviceComponent.ComponentState())
    private val color = deviceColor
    override val model: CheckInConnectAndroidDeviceComponent.Model = object : CheckInConnectAndroidDeviceComponent.Model {
        override val state: Value<CheckInConnectAndroidDeviceComponent.State> =
            this@CheckInConnectAndroidDeviceComponentImpl.state
        override val componentState: Value<CheckInConnectAndroidDeviceComponent.ComponentState> =
            this@CheckInConnectAndroidDeviceComponentImpl.componentState

        override fun onBack() {
            output(CheckInConnectAndroidDeviceComponent.Output.Back)
        }

        override fun onReviewDeviceAndroid() {
            // With restartState true, the screen is reset to ConnectDevice before the review
            // output, so returning to it shows the connect prompt again.
            if (restartState) data =
                CheckInConnectAndroidDeviceComponent.State.ConnectDevice

            output(
                CheckInConnectAndroidDeviceComponent.Output.ReviewDeviceAndroid(
                    checkIMEI,
                    color,
                ),
            )
        }
    }

    private var data: CheckInConnectAndroidDeviceComponent.State
        set(value) {
            state.value = value
        }
        get() = state.value

    private var componentData: CheckInConnectAndroidDeviceComponent.ComponentState
        set(value) {
            componentState.value = value
        }
        get() = componentState.value

    init {
        // A null uuid becomes "", so any real udid differs from it and the first connected device
        // goes through pairing.
        componentData = componentData.copy(mode, uuid = uuid ?: "", isDiagnostics = isDiagnostics)
        resumePauseLaunch {
            AndroidDeviceTester.connectedDevices.collect { devices ->
                if (devices.isNotEmpty()) {
                    // Only the first listed device is considered; any others in the same emission
                    // are ignored.
                    devices.firstOrNull()?.let { device ->
                        output(CheckInConnectAndroidDeviceComponent.Output.DeviceConnected)
                        // if uuid is different from the one we are reading we can try to pair
                        if (device.udid != componentData.uuid) {
                            // Set before the wait, so the UI shows DeviceConnected for the whole
                            // pairing wait of up to 60 s.
                            data =
                                CheckInConnectAndroidDeviceComponent.State.DeviceConnected
                            // wait until USB debugging is allowed on the device, then check its type
                            if (
                                awaitDeviceUsbDebugAllow(device.udid) ==
                                AndroidDeviceConnectionType.DEVICE &&
                                isValidAndroidDeviceType(device.udid)
                            ) {
                                // Storing the udid makes later emissions with the same device skip
                                // pairing.
                                componentData = componentData.copy(uuid = device.udid)
                                // wasReading is set on the instance already stored rather than
                                // through copy; it is what allows the stop on disconnect below.
                                componentData.wasReading = true
                                output(
                                    CheckInConnectAndroidDeviceComponent.Output.DevicePaired,
                                )
                                data =
                                    CheckInConnectAndroidDeviceComponent.State.DeviceOK
                            }
                        }
                    }
                } else {
                    // An empty list clears the uuid, so plugging the same device back in pairs it
                    // again.
                    componentData = componentData.copy(uuid = "")
                }
                // if an AndroidDevice is disconnected we need to reset to enable reading new uuids
                // otherwise the read will be ignored
                if (devices.none { it.connectionType == AndroidDeviceConnectionType.DEVICE } && componentData.wasReading) {
                    componentData = componentData.copy(uuid = "")
                    // Cancels the scope running this collector, so no further device lists are
                    // handled in this run.
                    this.cancel()
                }
            }
        }
    }

    /**
     * Polls once a second and returns the last state read, which is not DEVICE if the minute runs
     * out. The first read is outside the try, so an exception from it propagates to the collector.
     */
    private suspend fun awaitDeviceUsbDebugAllow(udid: String): AndroidDeviceConnectionType? {
        var deviceState: AndroidDeviceConnectionType? = AndroidDeviceTester.deviceState(udid)
        // 60 * 1_000 = 60 000 ms timeout.
        withTimeoutOrNull(60 * 1_000) {
            while (deviceState != AndroidDeviceConnectionType.DEVICE) {
                try {
                    deviceState = AndroidDeviceTester.deviceState(udid)
                } catch (e: Throwable) {
                    logger.w(e) {
                        "Device Pairing problem caused by"
                    }
                }
                // The delay also runs after a successful read, so a device that reports DEVICE on
                // the third poll returns after about 3 s.
                delay(1 * 1_000)
            }
        }
        return deviceState
    }

    // We are not supporting Android Other device for now
    // Here is where you can add the logic based on deviceType for Android
    private suspend fun isValidAndroidDeviceType(udid: String): Boolean {
        val deviceType = AndroidDeviceTester.deviceType(udid)
        // Any other type returns false, which leaves the screen in DeviceConnected and does not
        // emit DevicePaired.
        return deviceType == DeviceType.ANDROID_PHONE
    }
}
