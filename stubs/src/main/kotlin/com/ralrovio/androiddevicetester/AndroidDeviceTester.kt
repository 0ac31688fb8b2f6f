// Stand-in for the phone-testing library com.ralrovio.androiddevicetester (no real phone is attached): the Android phones of the phones file.
package com.ralrovio.androiddevicetester

import com.ralrovio.iosdevicetester.AndroidPhone
import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo
import com.ralrovio.iosdevicetester.DeviceEvent
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceType
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult.PASS
import com.ralrovio.iosdevicetester.HelperMessage
import com.ralrovio.iosdevicetester.HelperMessageType
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.StandInPhones
import com.ralrovio.iosdevicetester.TestResponse
import com.ralrovio.logger.Logger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Tests the Android phones the phones file lists (see [StandInPhones]) as adb and fastboot would. Reads answer
 * from the phone's entry; commands answer 0 when the phone is attached in the state they need (1 when not), are
 * logged, and keep what they change (bootloader or recovery mode, the helper app) for the rest of the run.
 */
object AndroidDeviceTester {
    private val log = Logger("AndroidDeviceTester")
    private val modes = ConcurrentHashMap<String, AndroidDeviceConnectionType>()
    private val helpersInstalled = ConcurrentHashMap.newKeySet<String>()
    private val helpersRunning = ConcurrentHashMap.newKeySet<String>()

    private fun phones(): List<AndroidPhone> =
        StandInPhones.android().map { phone -> modes[phone.udid]?.let { phone.copy(connectionType = it) } ?: phone }

    private fun phone(udid: String): AndroidPhone? = phones().firstOrNull { it.udid == udid }

    /** The phones adb sees, in whatever state; phones in the bootloader are [connectedFastbootDevices]. */
    val connectedDevices: Flow<List<AndroidConnectedDevice>> = StandInPhones.poll {
        phones().filter { it.connectionType != AndroidDeviceConnectionType.FASTBOOT }.map { AndroidConnectedDevice(it.udid, it.connectionType) }
    }

    val connectedFastbootDevices: Flow<List<AndroidConnectedDevice>> = StandInPhones.poll {
        phones().filter { it.connectionType == AndroidDeviceConnectionType.FASTBOOT }.map { AndroidConnectedDevice(it.udid, it.connectionType) }
    }

    // Some callers ask for the lists by these getter names; the JVM names keep them apart from the properties' getters.
    @JvmName("connectedDevicesFlow")
    fun getConnectedDevices(): Flow<List<AndroidConnectedDevice>> = connectedDevices

    @JvmName("connectedFastbootDevicesFlow")
    fun getConnectedFastbootDevices(): Flow<List<AndroidConnectedDevice>> = connectedFastbootDevices

    fun deviceState(udid: String): AndroidDeviceConnectionType? = phone(udid)?.connectionType

    fun deviceType(id: String): DeviceType? = phone(id)?.let { it.test.capabilitiesInfo.deviceType ?: DeviceType.ANDROID_PHONE }

    /** The phone's test result; null unless the phone is attached and booted. */
    fun deviceTest(udid: String): TestResponse.RunTestAndroidResponse? = booted(udid)?.test
        ?.also { StandInPhones.keepRawLog("android-logs", udid, TestResponse.RunTestAndroidResponse.serializer(), it) }

    fun updateBatteryInfo(udid: String): DeviceBatteryStatusInfo.Android? = booted(udid)?.test?.batteryStatusInfo

    fun updateAccountLocksInfo(udid: String): DeviceAccountLocksInfo.Android? = booted(udid)?.test?.accountLocksInfo

    /** 1 when the phone charges wirelessly (its manual wireless-charging result passed), else 0. */
    fun wirelessChargeStatus(udid: String): Int =
        if (booted(udid)?.test?.deviceManualTestsInfo?.wirelessCharging == ManualTestResult.PASS) 1 else 0

    private fun booted(udid: String): AndroidPhone? = phone(udid)?.takeIf { it.connectionType == AndroidDeviceConnectionType.DEVICE }

    private val inputEvents = mapOf(
        "InputTouchScreen" to InputEvent.InputTouchScreen, "KeyPower" to InputEvent.KeyPower,
        "KeyVolumeUp" to InputEvent.KeyVolumeUp, "KeyVolumeDown" to InputEvent.KeyVolumeDown,
        "InputAudioJack" to InputEvent.InputAudioJack, "KeySpecial" to InputEvent.KeySpecial,
    )

    private val logCatEvents = mapOf(
        "VolumeUp" to LogCatEvent.VolumeUp, "VolumeDown" to LogCatEvent.VolumeDown, "PowerButton" to LogCatEvent.PowerButton,
        "Touchscreen" to LogCatEvent.Touchscreen, "Proximity" to LogCatEvent.Proximity, "AudioJack" to LogCatEvent.AudioJack,
        "FingerPrint" to LogCatEvent.FingerPrint, "GPS" to LogCatEvent.GPS,
    )

    private fun rawInputEvents(udid: String): Flow<DeviceEvent> =
        StandInPhones.events { phone(udid)?.events }.filter { it.type in inputEvents }

    /** Helper messages appear only while the helper app runs. */
    private fun rawLogCatEvents(udid: String): Flow<DeviceEvent> =
        StandInPhones.events({ it.type != HELPER_MESSAGE || udid in helpersRunning }) { phone(udid)?.events }
            .filter { it.type in logCatEvents || it.type == HELPER_MESSAGE }

    /** The phone's key and touch events, including those added to the file later; ends when it is unplugged. */
    fun getEvent(udid: String): Flow<InputEvent> = rawInputEvents(udid).map { inputEvents.getValue(it.type) }

    fun logCat(udid: String): Flow<LogCatEvent> = rawLogCatEvents(udid).map {
        logCatEvents[it.type] ?: LogCatEvent.HelperMessage(it.value, HelperMessageType.fromString(it.value))
    }

    /** Hands [onEvent] the external test results after each key or touch event. */
    suspend fun watchInputEvents(udid: String, onEvent: suspend (DeviceExternalDiagnosticsInfo.Android) -> Unit) =
        results(rawInputEvents(udid), onEvent)

    /** Hands [onEvent] the external test results after each event of the phone's log. */
    suspend fun watchLogcatEvents(udid: String, onEvent: suspend (DeviceExternalDiagnosticsInfo.Android) -> Unit) =
        results(rawLogCatEvents(udid), onEvent)

    private suspend fun results(events: Flow<DeviceEvent>, onEvent: suspend (DeviceExternalDiagnosticsInfo.Android) -> Unit) {
        var info = DeviceExternalDiagnosticsInfo.Android()
        events.collect { event ->
            info = when (event.type) {
                "KeyVolumeUp", "VolumeUp" -> info.copy(volumeUp = PASS)
                "KeyVolumeDown", "VolumeDown" -> info.copy(volumeDown = PASS)
                "KeyPower", "PowerButton" -> info.copy(powerButton = PASS)
                "InputTouchScreen", "Touchscreen" -> info.copy(touchscreen = PASS)
                "InputAudioJack", "AudioJack" -> info.copy(audioJack = PASS)
                "KeySpecial" -> info.copy(home = PASS)
                "Proximity" -> info.copy(proximity = PASS)
                "FingerPrint" -> info.copy(fingerprint = PASS)
                "GPS" -> info.copy(gps = PASS)
                else -> info.copy(helperMessage = HelperMessage(event.value, HelperMessageType.fromString(event.value)))
            }
            onEvent(info)
        }
    }

    fun helperInstalled(udid: String): Int = if (udid in helpersInstalled) 1 else 0

    fun installHelper(udid: String): Int = command(udid, "install the helper app") { helpersInstalled += udid }

    fun uninstallHelper(udid: String): Int = command(udid, "uninstall the helper app") {
        helpersRunning -= udid; helpersInstalled -= udid
    }

    fun startHelper(udid: String, osVersion: Int?): Int =
        if (udid !in helpersInstalled) 1 else command(udid, "start the helper app (Android API $osVersion)") { helpersRunning += udid }

    fun stopHelper(udid: String): Int = command(udid, "stop the helper app") { helpersRunning -= udid }

    fun restartDevice(udid: String): Int = command(udid, "restart", null) { helpersRunning -= udid; modes -= udid }

    fun shutdownDevice(udid: String): Int = command(udid, "shut down")

    fun enterRecoveryDevice(udid: String): Int = command(udid, "enter recovery") { modes[udid] = AndroidDeviceConnectionType.RECOVERY }

    fun enterBootloaderDevice(udid: String): Int =
        command(udid, "enter the bootloader") { helpersRunning -= udid; modes[udid] = AndroidDeviceConnectionType.FASTBOOT }

    /** A fastboot erase: the phone's data and apps, the helper app too, are gone. */
    fun eraseDevice(udid: String): Int =
        command(udid, "erase", AndroidDeviceConnectionType.FASTBOOT) { helpersInstalled -= udid }

    fun restartFastbootDevice(udid: String): Int = command(udid, "restart", AndroidDeviceConnectionType.FASTBOOT) { modes -= udid }

    fun activateDevice(udid: String): Int = command(udid, "activate")

    fun deactivateDevice(udid: String): Int = command(udid, "deactivate")

    fun takePicture(udid: String): Int = command(udid, "take a picture")

    fun back(udid: String): Int = command(udid, "press back")

    fun makeCall(udid: String, phoneNumber: String): Int = command(udid, "call $phoneNumber")

    fun backlightUp(udid: String): Int = command(udid, "raise the backlight")

    fun backlightDown(udid: String): Int = command(udid, "lower the backlight")

    fun enableWifi(udid: String): Int = command(udid, "enable Wi-Fi")

    fun disableWifi(udid: String): Int = command(udid, "disable Wi-Fi")

    fun enableSpeaker(udid: String): Int = command(udid, "enable the speaker")

    fun disableSpeaker(udid: String): Int = command(udid, "disable the speaker")

    fun enableBluetooth(udid: String): Int = command(udid, "enable Bluetooth")

    fun disableBluetooth(udid: String): Int = command(udid, "disable Bluetooth")

    fun enableNfc(udid: String): Int = command(udid, "enable NFC")

    fun disableNfc(udid: String): Int = command(udid, "disable NFC")

    fun enableInvertDisplay(udid: String): Int = command(udid, "enable invert display")

    fun disableInvertDisplay(udid: String): Int = command(udid, "disable invert display")

    fun enableShowTouchPoint(udid: String): Int = command(udid, "show touches")

    fun disableShowTouchPoint(udid: String): Int = command(udid, "hide touches")

    fun enableNotificationLED(udid: String): Int = command(udid, "enable the notification LED")

    fun disableNotificationLED(udid: String): Int = command(udid, "disable the notification LED")

    /** Runs [change] when the phone is attached in state [needs] (any state when null) and logs it: 0; else 1. */
    private fun command(
        udid: String, name: String, needs: AndroidDeviceConnectionType? = AndroidDeviceConnectionType.DEVICE, change: () -> Unit = {},
    ): Int {
        val state = phone(udid)?.connectionType
        if (state == null || (needs != null && state != needs)) {
            log.w("$name: device $udid is ${state?.name?.lowercase() ?: "not connected"}")
            return 1
        }
        change()
        log.i("$name: done on device $udid")
        return 0
    }

    private const val HELPER_MESSAGE = "HelperMessage"
}
