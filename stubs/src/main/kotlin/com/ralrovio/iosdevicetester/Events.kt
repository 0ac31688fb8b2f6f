// Stand-in for the outside library com.ralrovio.iosdevicetester (a phone-testing library; the real phone is not here): connections, events and callbacks.
package com.ralrovio.iosdevicetester

import kotlinx.serialization.Serializable
import java.util.Locale

/** A phone seen on a USB port or on the network. */
@Serializable
data class IosConnectedDevice(
    val udid: String = "",
    val connectionType: IosDeviceConnectionType = IosDeviceConnectionType.USB,
)

/** Trust state between this computer and the phone. */
@Serializable
data class IosDevicePairingInfo(
    val isPaired: Boolean? = null,
    val trustComputerRequired: Boolean? = null,
    val passwordRequired: Boolean? = null,
    val unpairRequired: Boolean? = null,
    val developerDiskMounted: Boolean? = null,
    val deviceLocked: Boolean? = null,
    val isReadingRegisters: Boolean? = null,
) {
    val paired: Boolean? get() = isPaired
}

/** Progress of skipping the phone's setup assistant. */
@Serializable
data class IosDeviceSetupStatusInfo(
    val done: Boolean? = null,
    val finishedAllSteps: Boolean? = null,
    val lastExit: String? = null,
)

@Serializable
data class IosDeviceActivationResult(
    val result: IosDeviceActivationStatus = IosDeviceActivationStatus.ERROR,
    val message: String? = null,
)

/** One event a phone's test helper reports, e.g. type "button_home_pressed", value "1". */
@Serializable
data class DeviceEvent(
    val type: String = "",
    val value: String = "",
)

interface WatchEventsCallback {
    suspend fun onEvent(identifier: String, event: DeviceEvent)
    suspend fun onError(error: Throwable)
}

interface WatchTestCallback {
    suspend fun onEvent(response: RunTestResponseSkeleton)
    suspend fun onError(error: Throwable)
}

class EventsWatcherException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** What the phone's system log tells about buttons and sensors during the external test. */
sealed class SyslogEvent {
    object RingerOn : SyslogEvent()
    object RingerOff : SyslogEvent()
    object VolumeUp : SyslogEvent()
    object VolumeDown : SyslogEvent()
    object HomeButton : SyslogEvent()
    object PowerButton : SyslogEvent()
    object Touchscreen : SyslogEvent()
    object Proximity : SyslogEvent()
    object AudioJack : SyslogEvent()
    object TouchID : SyslogEvent()
    object Mic : SyslogEvent()
    object AccelGyro : SyslogEvent()
    object HallEffect : SyslogEvent()
    object GPS : SyslogEvent()
    object CaptureButtonEvent : SyslogEvent()
    object CaptureTouchEvent : SyslogEvent()
    data class FaceID(val isWarning: Boolean = false) : SyslogEvent()
    /** [index] is the button's position in [DeviceCapabilitiesInfo.IOS.buttons]; [state] 1 is down/on, 0 up/off. */
    data class ButtonEvent(val index: Int = 0, val state: Int = 0) : SyslogEvent()
    data class AccessoryEvent(val name: String? = null, val connectionType: String? = null) : SyslogEvent()
    data class DeviceLockEvent(val state: Int? = null) : SyslogEvent()
    data class DisplayEvent(val state: Int? = null) : SyslogEvent()
    data class Other(val line: String = "") : SyslogEvent()
}

/** Problems found in each part of a test, as lines to show. */
@Serializable
data class DeviceSummary(
    val internalHardwareProblems: List<String> = emptyList(),
    val externalHardwareProblems: List<String> = emptyList(),
    val manualTestsProblems: List<String> = emptyList(),
    val batteryProblems: List<String> = emptyList(),
)

/** A camera attached to this computer. */
@Serializable
data class CameraDevice(
    val id: String = "",
    val name: String? = null,
)

/** Formats [value] with [pattern] the same way on every locale; null when there is no value. */
fun format(pattern: String, value: Any?): String? = value?.let { String.format(Locale.US, pattern, it) }
