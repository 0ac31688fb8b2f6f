// Stand-in for the outside library com.ralrovio.androiddevicetester (a phone-testing library; the real phone is not here): its data types.
package com.ralrovio.androiddevicetester

import com.ralrovio.iosdevicetester.HelperMessageType
import kotlinx.serialization.Serializable

/** The state adb or fastboot reports for a phone. */
enum class AndroidDeviceConnectionType { DEVICE, OFFLINE, UNAUTHORIZED, RECOVERY, SIDELOAD, FASTBOOT }

/** A phone seen by adb (or by fastboot, then with [AndroidDeviceConnectionType.FASTBOOT]). */
@Serializable
data class AndroidConnectedDevice(
    val udid: String = "",
    val connectionType: AndroidDeviceConnectionType = AndroidDeviceConnectionType.DEVICE,
)

enum class AndroidCommands { NONE, REBOOT, SHUTDOWN, RECOVERY, ACTIVATE, DEACTIVATE, TAKE_PICTURE, CALL, BACK }

enum class AndroidProperties { WIFI, SPEAKER, BLUETOOTH, NFC, INVERT_DISPLAY, SHOW_TOUCH_POINT, BACKLIGHT, LED_NOTIFICATION }

enum class AndroidPropertiesValues { ENABLE, DISABLE, INCREMENT, DECREMENT }

/** Battery health codes as the Android battery service numbers them. */
enum class AndroidBatteryHealth(val intValue: Int, private val label: String) {
    UNKNOWN(1, "Unknown"), GOOD(2, "Good"), OVERHEAT(3, "Overheat"), DEAD(4, "Dead"),
    OVER_VOLTAGE(5, "Over voltage"), UNSPECIFIED_FAILURE(6, "Failure"), COLD(7, "Cold");

    companion object {
        fun fromInt(value: Int?): AndroidBatteryHealth? = entries.firstOrNull { it.intValue == value }

        fun displayName(value: Int): String = fromInt(value)?.label ?: UNKNOWN.label
    }
}

/** Key and touch events read from the phone's input devices. */
sealed class InputEvent {
    object InputTouchScreen : InputEvent()
    object KeyPower : InputEvent()
    object KeyVolumeUp : InputEvent()
    object KeyVolumeDown : InputEvent()
    object InputAudioJack : InputEvent()
    /** Home or another special key. */
    object KeySpecial : InputEvent()
}

/** Events the test helper app writes to the phone's log. */
sealed class LogCatEvent {
    object VolumeUp : LogCatEvent()
    object VolumeDown : LogCatEvent()
    object PowerButton : LogCatEvent()
    object Touchscreen : LogCatEvent()
    object Proximity : LogCatEvent()
    object AudioJack : LogCatEvent()
    object FingerPrint : LogCatEvent()
    object GPS : LogCatEvent()
    data class HelperMessage(val message: String? = null, val type: HelperMessageType? = null) : LogCatEvent()
}
