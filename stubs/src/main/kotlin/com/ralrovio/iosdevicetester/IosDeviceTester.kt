// Stand-in for the phone-testing library com.ralrovio.iosdevicetester (no real phone is attached): the iPhones of the phones file.
package com.ralrovio.iosdevicetester

import com.ralrovio.logger.Logger
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Tests the iPhones the phones file lists (see [StandInPhones]). Reads answer from the phone's entry; commands
 * answer 0 when the phone is attached (1 when not), are logged, and keep what they change on the phone
 * (activation, setup, options) for the rest of the run.
 */
object IosDeviceTester {
    private val log = Logger("IosDeviceTester")

    /** What this run changed on a phone; null fields leave the file's value. */
    private class Changes(
        var activation: ActivationState? = null,
        var setupDone: Boolean = false,
        var options: DeviceOptionsInfo? = null,
    )

    private val changes = ConcurrentHashMap<String, Changes>()

    private fun phone(udid: String): IosPhone? = StandInPhones.ios().firstOrNull { it.udid == udid }

    /** The attached phones; the list comes again when a phone's pairing changes (the phone reports it paired). */
    val connectedDevices: Flow<List<IosConnectedDevice>> =
        StandInPhones.poll { StandInPhones.ios().map { Triple(it.udid, it.connectionType, it.pairing.isPaired) } }
            .map { phones -> phones.map { IosConnectedDevice(it.first, it.second) } }

    fun deviceType(id: String): DeviceType =
        phone(id)?.let { it.test.capabilitiesInfo.deviceType ?: DeviceType.IPHONE } ?: DeviceType.UNKNOWN

    /**
     * The phone's trust state. A phone that is not paired (or not attached) answers as the phone does while it asks
     * "Trust This Computer?": the call waits for the answer, reading the file every [StandInPhones.POLL_MS], and
     * returns as soon as the file pairs the phone, else with its state after [PAIRING_WAIT_MS].
     */
    suspend fun pairingInfo(udid: String): IosDevicePairingInfo? {
        var pairing = phone(udid)?.pairing
        withTimeoutOrNull(PAIRING_WAIT_MS) {
            while (pairing?.isPaired != true) {
                delay(StandInPhones.POLL_MS)
                pairing = phone(udid)?.pairing
            }
        }
        return pairing
    }

    private const val PAIRING_WAIT_MS = 10_000L

    /** The phone's test result; null when the phone is not attached. */
    fun deviceTest(udid: String, testsRunAsync: Boolean = false): TestResponse.RunTestResponse? =
        phone(udid)?.let { it.test.copy(deviceStatusInfo = status(it), deviceOptionsInfo = options(it)) }
            ?.also { StandInPhones.keepRawLog("logs", udid, TestResponse.RunTestResponse.serializer(), it) }

    /** The test as it goes: its full reading, or an error when the phone is not attached. */
    fun deviceTestSkeleton(udid: String): Flow<RunTestResponseSkeleton> = flow {
        val test = deviceTest(udid)
        emit(
            if (test == null) RunTestResponseSkeleton.Error("Device $udid is not connected")
            else RunTestResponseSkeleton.Success(
                udid, test.basicInfo, test.deviceStatusInfo, test.batteryStatusInfo, test.accountLocksInfo,
                test.partsVerificationInfo, test.internalDiagnosticTestInfo, test.deviceOptionsInfo, test.capabilitiesInfo,
            ),
        )
    }

    /** Hands each test response to [callback] until it throws (its way of stopping the watch). */
    suspend fun runTestObserver(udid: String, callback: WatchTestCallback) {
        try {
            deviceTestSkeleton(udid).collect { callback.onEvent(it) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log.d("Stopped watching the test of $udid: ${e.message}")
        }
    }

    /**
     * Hands each event of the phone's entry to [callback], including events added to the file later, until the
     * callback throws (its way of stopping the watch); an unplugged phone is reported to [WatchEventsCallback.onError].
     */
    suspend fun watchEvents(udid: String, callback: WatchEventsCallback) {
        try {
            StandInPhones.events { phone(udid)?.events }.collect { callback.onEvent(udid, it) }
            callback.onError(EventsWatcherException("Device $udid is not connected"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log.d("Stopped watching the events of $udid: ${e.message}")
        }
    }

    /** The phone's events as its system log shows them: a part that failed ("0") leaves no line. */
    fun syslog(udid: String): Flow<SyslogEvent> = StandInPhones.events { phone(udid)?.events }.mapNotNull(::syslogEvent)

    /** [syslog] without the lines no test reads. */
    fun syslogLite(udid: String): Flow<SyslogEvent> = syslog(udid).filter { it !is SyslogEvent.Other }

    private val syslogEvents = mapOf(
        "button_home_pressed" to SyslogEvent.HomeButton, "button_power_pressed" to SyslogEvent.PowerButton,
        "button_touchscreen" to SyslogEvent.Touchscreen, "button_volume_up_pressed" to SyslogEvent.VolumeUp,
        "button_volume_down_pressed" to SyslogEvent.VolumeDown, "button_audio_jack" to SyslogEvent.AudioJack,
        "button_touchid" to SyslogEvent.TouchID, "button_faceid" to SyslogEvent.FaceID(),
        "lock_proximitysensor" to SyslogEvent.Proximity, "button_camera_pressed" to SyslogEvent.CaptureButtonEvent,
    )

    private fun syslogEvent(event: DeviceEvent): SyslogEvent? = when (event.type) {
        // 2: switched to ring, 1: switched to silent.
        "button_ringer_touchscreen" -> when (event.value) { "2" -> SyslogEvent.RingerOn; "1" -> SyslogEvent.RingerOff; else -> null }
        in syslogEvents -> syslogEvents.getValue(event.type).takeIf { event.value == "1" }
        else -> SyslogEvent.Other("${event.type} ${event.value}")
    }

    fun updateBatteryInfo(udid: String): DeviceBatteryStatusInfo.IOS? = phone(udid)?.test?.batteryStatusInfo

    fun updateAccountLocksInfo(udid: String): DeviceAccountLocksInfo.IOS? = phone(udid)?.test?.accountLocksInfo

    fun updateDeviceStatusInfo(udid: String): DeviceStatusInfo.IOS? = phone(udid)?.let(::status)

    fun updateDeviceSetupStatusInfo(udid: String): IosDeviceSetupStatusInfo? = phone(udid)?.let {
        val done = changes[udid]?.setupDone == true
        IosDeviceSetupStatusInfo(done = done, finishedAllSteps = done)
    }

    /** 1 when the phone charges wirelessly (its manual wireless-charging result passed), else 0. */
    fun wirelessChargeStatus(udid: String): Int =
        if (phone(udid)?.test?.deviceManualTestsInfo?.wirelessCharging == ManualTestResult.PASS) 1 else 0

    private fun status(phone: IosPhone): DeviceStatusInfo.IOS = phone.test.deviceStatusInfo.let { status ->
        changes[phone.udid]?.activation?.let { status.copy(activationState = it) } ?: status
    }

    private fun options(phone: IosPhone): DeviceOptionsInfo {
        val changed = changes[phone.udid]
        val options = changed?.options ?: phone.test.deviceOptionsInfo
        return changed?.activation?.let { options.copy(isActivated = it == ActivationState.ACTIVATED) } ?: options
    }

    /** A phone under an activation lock needs its owner's Apple ID. */
    fun activateDevice(udid: String): IosDeviceActivationResult {
        val phone = phone(udid) ?: return IosDeviceActivationResult(IosDeviceActivationStatus.ERROR, "Device $udid is not connected")
        if (phone.test.accountLocksInfo.activationLock == true) return IosDeviceActivationResult(IosDeviceActivationStatus.ID_REQUIRED)
        command(udid, "activate") { activation = ActivationState.ACTIVATED }
        return IosDeviceActivationResult(IosDeviceActivationStatus.SUCCESS)
    }

    fun activateDeviceWithCredentials(udid: String, id: String, password: String): IosDeviceActivationResult = when {
        id.isBlank() || password.isBlank() -> IosDeviceActivationResult(IosDeviceActivationStatus.ID_REQUIRED)
        command(udid, "activate with the Apple ID $id") { activation = ActivationState.ACTIVATED } == 0 ->
            IosDeviceActivationResult(IosDeviceActivationStatus.SUCCESS)
        else -> IosDeviceActivationResult(IosDeviceActivationStatus.ERROR, "Device $udid is not connected")
    }

    fun deactivateDevice(udid: String): Int = command(udid, "deactivate") { activation = ActivationState.UNACTIVATED }

    /** An erased phone starts over: not activated, setup not done, options as the file gives them. */
    fun eraseDevice(udid: String): Int = command(udid, "erase") {
        activation = ActivationState.UNACTIVATED; setupDone = false; options = null
    }

    fun restartDevice(udid: String): Int = command(udid, "restart")

    fun shutdownDevice(udid: String): Int = command(udid, "shut down")

    fun enterRecovery(udid: String): Int = command(udid, "enter recovery")

    fun skipSetup(udid: String, skipWifi: Boolean, wifiSsid: String, wifiPassword: String, removeWifi: Boolean): Int =
        command(udid, "skip setup" + if (skipWifi) "" else " joining Wi-Fi '$wifiSsid'") { setupDone = true }

    fun removeProfile(udid: String): Int = command(udid, "remove the setup profile")

    fun enableAssistiveTouch(udid: String): Int = option(udid, "enable AssistiveTouch") { it.copy(isAssistiveTouchEnabled = true) }

    fun disableAssistiveTouch(udid: String): Int = option(udid, "disable AssistiveTouch") { it.copy(isAssistiveTouchEnabled = false) }

    fun setEnglishLanguage(udid: String): Int = option(udid, "set English") { it.copy(isLanguageEnglish = true, isLanguageSpanish = false) }

    fun setSpanishLanguage(udid: String): Int = option(udid, "set Spanish") { it.copy(isLanguageEnglish = false, isLanguageSpanish = true) }

    fun enableInvertDisplay(udid: String): Int = command(udid, "enable invert display")

    fun disableInvertDisplay(udid: String): Int = command(udid, "disable invert display")

    fun enableVoiceOver(udid: String): Int = command(udid, "enable VoiceOver")

    fun disableVoiceOver(udid: String): Int = command(udid, "disable VoiceOver")

    fun enableWifiConnections(udid: String): Int = command(udid, "enable Wi-Fi connections")

    fun disableWifiConnections(udid: String): Int = command(udid, "disable Wi-Fi connections")

    fun enableVisualAlerts(udid: String): Int = command(udid, "enable visual alerts")

    fun disableVisualAlerts(udid: String): Int = command(udid, "disable visual alerts")

    fun enableVibration(udid: String): Int = command(udid, "enable vibration")

    fun disableVibration(udid: String): Int = command(udid, "disable vibration")

    private fun option(udid: String, name: String, change: (DeviceOptionsInfo) -> DeviceOptionsInfo): Int =
        command(udid, name) { options = change(options ?: phone(udid)?.test?.deviceOptionsInfo ?: DeviceOptionsInfo()) }

    /** Runs [change] on an attached phone and logs it: 0; 1 when the phone is not attached. */
    private fun command(udid: String, name: String, change: Changes.() -> Unit = {}): Int {
        if (phone(udid) == null) {
            log.w("$name: device $udid is not connected")
            return 1
        }
        changes.getOrPut(udid) { Changes() }.change()
        log.i("$name: done on device $udid")
        return 0
    }
}
