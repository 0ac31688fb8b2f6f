/*
 * Wraps the static AndroidDeviceTester calls for one device, identified by its udid, and turns the
 * diagnostic results into lists of "- NAME" problem strings. runTest builds a full test snapshot,
 * and updateBatteryInfo and updateAccountLocksInfo refresh single sections of it; in all three, a
 * null result from the tester becomes a default-constructed Android info object. The two watch
 * methods turn listener callbacks into Flows. Each get*Problems method checks one area, usually
 * only when the capabilities report the hardware as present; getDeviceIssues merges the lists held
 * in an AndroidDeviceSummary, and getTotalTests counts the checks expected for a capability set.
 * The manual-test helpers send their start or stop commands through setDeviceProperties and
 * setDeviceActions, depending on the play flag.
 */
package com.ralrovio.checkin.repository.android

import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.model.android.AndroidDeviceTestInfo
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.iosdevicetester.AndroidBatteryHealth
import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo
import com.ralrovio.iosdevicetester.DeviceType
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Declares no fields of its own; every device operation is a call to AndroidDeviceTester keyed by
 * udid, so methods may be called in any order.
 */
class AndroidDataRepository : BaseRepository() {

    /**
     * Returns whatever the tester returns, including null.
     */
    suspend fun deviceType(udid: String): DeviceType? {
        return AndroidDeviceTester.deviceType(udid)
    }

    suspend fun runTest(udid: String): AndroidDeviceTestInfo {
        // raw may be null, and any section inside it may be null too; each section falls back to a
        // default-constructed Android variant, so callers always get a complete
        // AndroidDeviceTestInfo.
        val raw = AndroidDeviceTester.deviceTest(udid)
        val basicInfo = raw?.basicInfo ?: DeviceBasicInfo.Android()
        val deviceStatusInfo = raw?.deviceStatusInfo ?: DeviceStatusInfo.Android()
        val batteryStatusInfo = raw?.batteryStatusInfo ?: DeviceBatteryStatusInfo.Android()
        val accountLocksInfo = raw?.accountLocksInfo ?: DeviceAccountLocksInfo.Android()
        val capabilitiesInfo = raw?.capabilitiesInfo ?: DeviceCapabilitiesInfo.Android()
        val internalDiagnosticTestInfo = raw?.internalDiagnosticTestInfo ?: DeviceInternalDiagnosticsInfo.Android()

        // With raw null every argument is a default object and the empty-key count is 0, so a
        // failed test is indistinguishable here from a test whose sections were all empty.
        return AndroidDeviceTestInfo(
            basicInfo,
            deviceStatusInfo,
            batteryStatusInfo,
            accountLocksInfo,
            capabilitiesInfo,
            internalDiagnosticTestInfo,
            raw?.totalEmptyKeys ?: 0
        )
    }

    fun watchLogcatEvents(udid: String): Flow<DeviceExternalDiagnosticsInfo.Android> {
        // callbackFlow bridges the listener into a cold Flow; trySend hands each event over
        // without suspending inside the callback, and its result is not checked.
        return callbackFlow {
            AndroidDeviceTester.watchLogcatEvents(udid) { event ->
                trySend(event)
            }
            // awaitClose suspends the producer until the collector cancels; without it the
            // callbackFlow block would finish immediately and throw. No cleanup lambda is given,
            // so nothing runs on cancellation.
            awaitClose()
        }
    }

    /**
     * Same bridge as watchLogcatEvents, for input events; both flows emit
     * DeviceExternalDiagnosticsInfo.Android.
     */
    fun watchInputEvents(udid: String): Flow<DeviceExternalDiagnosticsInfo.Android> {
        return callbackFlow {
            AndroidDeviceTester.watchInputEvents(udid) { event ->
                trySend(event)
            }
            awaitClose()
        }
    }

    suspend fun updateBatteryInfo(udid: String): DeviceBatteryStatusInfo.Android {
        // A null result falls back to defaults; the values are then copied into a new instance
        // through the five named parameters.
        val updatedBatteryInfo =
            AndroidDeviceTester.updateBatteryInfo(udid) ?: DeviceBatteryStatusInfo.Android()
        return DeviceBatteryStatusInfo.Android(
            temperature = updatedBatteryInfo.temperature,
            batteryLevel = updatedBatteryInfo.batteryLevel,
            chargeTimes = updatedBatteryInfo.chargeTimes,
            status = updatedBatteryInfo.status,
            health = updatedBatteryInfo.health
        )
    }

    suspend fun updateAccountLocksInfo(udid: String): DeviceAccountLocksInfo.Android {
        val updatedAccountLocksInfo =
            AndroidDeviceTester.updateAccountLocksInfo(udid) ?: DeviceAccountLocksInfo.Android()
        // Arguments are positional, so their order must match the constructor: profileInstalled,
        // MDM, passcode, google.
        return DeviceAccountLocksInfo.Android(
            updatedAccountLocksInfo.profileInstalled,
            updatedAccountLocksInfo.MDM,
            updatedAccountLocksInfo.passcode,
            updatedAccountLocksInfo.google
        )
    }

    /**
     * phoneNumber is only read by CALL and defaults to empty. Returns the tester's Int status;
     * NONE returns null without any device call.
     */
    suspend fun setDeviceActions(
        udid: String,
        deviceCommand: AndroidCommands,
        phoneNumber: String = ""
    ): Int? {
        // The when has no else branch, so it must cover every AndroidCommands value; adding a
        // command will not compile until it gets a branch here.
        return when (deviceCommand) {
            AndroidCommands.REBOOT -> AndroidDeviceTester.restartDevice(udid)
            AndroidCommands.SHUTDOWN -> AndroidDeviceTester.shutdownDevice(udid)
            AndroidCommands.RECOVERY -> AndroidDeviceTester.enterRecoveryDevice(udid)
            AndroidCommands.ACTIVATE -> AndroidDeviceTester.activateDevice(udid)
            AndroidCommands.DEACTIVATE -> AndroidDeviceTester.deactivateDevice(udid)
            AndroidCommands.TAKE_PICTURE -> AndroidDeviceTester.takePicture(udid)
            AndroidCommands.CALL -> AndroidDeviceTester.makeCall(udid, phoneNumber)
            AndroidCommands.BACK -> AndroidDeviceTester.back(udid)
            AndroidCommands.NONE -> null
        }
    }

    suspend fun setDeviceProperties(
        udid: String,
        deviceProperty: AndroidProperties,
        value: AndroidPropertiesValues
    ): Int? {
        // The outer when is exhaustive over AndroidProperties. Inside it, a value that does not
        // fit the property returns 0 without touching the device: WIFI with INCREMENT gives 0, and
        // so does BACKLIGHT with ENABLE.
        return when (deviceProperty) {
            AndroidProperties.WIFI -> when (value) {
                AndroidPropertiesValues.ENABLE -> AndroidDeviceTester.enableWifi(udid)
                AndroidPropertiesValues.DISABLE -> AndroidDeviceTester.disableWifi(udid)
                else -> 0
            }
            AndroidProperties.SPEAKER -> when (value) {
                AndroidPropertiesValues.ENABLE -> AndroidDeviceTester.enableSpeaker(udid)
                AndroidPropertiesValues.DISABLE -> AndroidDeviceTester.disableSpeaker(udid)
                else -> 0
            }
            AndroidProperties.BLUETOOTH -> when (value) {
                AndroidPropertiesValues.ENABLE -> AndroidDeviceTester.enableBluetooth(udid)
                AndroidPropertiesValues.DISABLE -> AndroidDeviceTester.disableBluetooth(udid)
                else -> 0
            }
            AndroidProperties.NFC -> when (value) {
                AndroidPropertiesValues.ENABLE -> AndroidDeviceTester.enableNfc(udid)
                AndroidPropertiesValues.DISABLE -> AndroidDeviceTester.disableNfc(udid)
                else -> 0
            }
            AndroidProperties.INVERT_DISPLAY -> when (value) {
                AndroidPropertiesValues.ENABLE -> AndroidDeviceTester.enableInvertDisplay(udid)
                AndroidPropertiesValues.DISABLE -> AndroidDeviceTester.disableInvertDisplay(udid)
                else -> 0
            }
            AndroidProperties.SHOW_TOUCH_POINT -> when (value) {
                AndroidPropertiesValues.ENABLE -> AndroidDeviceTester.enableShowTouchPoint(udid)
                AndroidPropertiesValues.DISABLE -> AndroidDeviceTester.disableShowTouchPoint(udid)
                else -> 0
            }
            // Backlight is stepped rather than switched, so only INCREMENT and DECREMENT reach the
            // device; a single call moves it one step.
            AndroidProperties.BACKLIGHT -> when (value) {
                AndroidPropertiesValues.INCREMENT -> AndroidDeviceTester.backlightUp(udid)
                AndroidPropertiesValues.DECREMENT -> AndroidDeviceTester.backlightDown(udid)
                else -> 0
            }
            AndroidProperties.LED_NOTIFICATION -> when (value) {
                AndroidPropertiesValues.ENABLE -> AndroidDeviceTester.enableNotificationLED(udid)
                AndroidPropertiesValues.DISABLE -> AndroidDeviceTester.disableNotificationLED(udid)
                else -> 0
            }
        }
    }

    /**
     * True for any non-empty list, such as the result of getDeviceIssues.
     */
    fun deviceHasIssues(issues: List<String>): Boolean {
        return issues.isNotEmpty()
    }

    /**
     * Merges the summary's four lists in the order internal, external, manual, battery, keeping
     * the first occurrence of each string. Example: internal ["- GPS"] and external ["- GPS", "-
     * POWER BUTTON"] give ["- GPS", "- POWER BUTTON"]. Account-lock and IMEI problems are not part
     * of this merge.
     */
    fun getDeviceIssues(deviceSummary: AndroidDeviceSummary): List<String> {

        val deviceProblems = arrayListOf<String>()

        // contains is a linear scan, so each add costs the current list length; the lists are
        // bounded by the few fixed names produced below.
        deviceSummary.internalHardwareProblems.forEach { internalHardwareProblem ->
            if (!deviceProblems.contains(internalHardwareProblem)) {
                deviceProblems.add(internalHardwareProblem)
            }
        }

        deviceSummary.externalHardwareProblems.forEach { externalHardwareProblem ->
            if (!deviceProblems.contains(externalHardwareProblem)) {
                deviceProblems.add(externalHardwareProblem)
            }
        }

        deviceSummary.manualTestsProblems.forEach { manualTestProblem ->
            if (!deviceProblems.contains(manualTestProblem)) {
                deviceProblems.add(manualTestProblem)
            }
        }

        deviceSummary.batteryProblems.forEach { batteyProblem ->
            if (!deviceProblems.contains(batteyProblem)) {
                deviceProblems.add(batteyProblem)
            }
        }

        return deviceProblems
    }

    /**
     * Only a result equal to DAMAGED counts; every other result is treated as passing. Bluetooth,
     * Wi-Fi and GPS are reported whatever the capabilities say.
     */
    fun getDeviceInternalHardwareProblems(
        internalDiagnosticInfo: DeviceInternalDiagnosticsInfo.Android,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android
    ): List<String> {
        val internalHardwareProblems = arrayListOf<String>()

        if (internalDiagnosticInfo.bluetoothIC == InternalDiagnosticTestResult.DAMAGED) {
            internalHardwareProblems.add("- BLUETOOTH")
        }

        if (internalDiagnosticInfo.wifiIC == InternalDiagnosticTestResult.DAMAGED) {
            internalHardwareProblems.add("- WIFI")
        }

        if (internalDiagnosticInfo.gpsIC == InternalDiagnosticTestResult.DAMAGED) {
            internalHardwareProblems.add("- GPS")
        }

        // Capability flags are nullable and compared with == true, so a null flag counts as absent
        // hardware and suppresses the report.
        if (internalDiagnosticInfo.backCameraIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasBackCamera == true) {
            internalHardwareProblems.add("- BACK CAMERA")
        }

        if (internalDiagnosticInfo.frontCameraIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasFrontCamera == true) {
            internalHardwareProblems.add("- FRONT CAMERA")
        }

        if (internalDiagnosticInfo.accelGyroIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasAccelGyro == true) {
            internalHardwareProblems.add("- ACCEL/GYRO")
        }

        if (internalDiagnosticInfo.nfcIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasNFC == true) {
            internalHardwareProblems.add("- NFC")
        }

        if (internalDiagnosticInfo.ambientLightIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.hasAmbientLightSensor == true) {
            internalHardwareProblems.add("- AMBIENTLIGHT")
        }

        // A damaged multiTouchIC is reported as "- 3D TOUCH" and is gated on has3DTouch.
        if (internalDiagnosticInfo.multiTouchIC == InternalDiagnosticTestResult.DAMAGED && deviceCapabilitiesInfo.has3DTouch == true) {
            internalHardwareProblems.add("- 3D TOUCH")
        }

        return internalHardwareProblems
    }

    /**
     * Opposite polarity to the internal checks: any result other than PASS is reported, not just
     * an explicit failure. Power button and GPS have no capability gate, so they are checked on
     * every device.
     */
    fun getDeviceExternalHardwareProblems(
        externalDiagnosticTest: DeviceExternalDiagnosticsInfo.Android,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android
    ): List<String> {
        val externalHardwareProblems = arrayListOf<String>()

        if (externalDiagnosticTest.volumeUp != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasVolumeButtons == true) {
            externalHardwareProblems.add("- VOLUME UP")
        }

        if (externalDiagnosticTest.volumeDown != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasVolumeButtons == true) {
            externalHardwareProblems.add("- VOLUME DOWN")
        }

        // Touchscreen can also appear from the manual tests; getDeviceIssues collapses the
        // duplicate string.
        if (externalDiagnosticTest.touchscreen != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasScreen == true) {
            externalHardwareProblems.add("- TOUCHSCREEN")
        }

        if (externalDiagnosticTest.audioJack != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasAudioJack == true) {
            externalHardwareProblems.add("- AUDIO JACK")
        }

        if (externalDiagnosticTest.powerButton != ExternalDiagnosticTestResult.PASS) {
            externalHardwareProblems.add("- POWER BUTTON")
        }

        if (externalDiagnosticTest.proximity != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasProximitySensor == true) {
            externalHardwareProblems.add("- PROXIMITY")
        }

        if (externalDiagnosticTest.lateralButton != ExternalDiagnosticTestResult.PASS && deviceCapabilitiesInfo.hasLateralButton == true) {
            externalHardwareProblems.add("- LATERAL BUTTON")
        }

        if (externalDiagnosticTest.gps != ExternalDiagnosticTestResult.PASS) {
            externalHardwareProblems.add("- GPS")
        }

        return externalHardwareProblems
    }

    /**
     * Like the internal checks, only DAMAGED counts. The touchscreen and LCD checks are both gated
     * on hasScreen.
     */
    fun getDeviceManualTestHardwareProblems(
        manualTestsInfo: DeviceManualDiagnosticsInfo.Android,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android
    ): List<String> {
        val manualTestHardwareProblems = arrayListOf<String>()

        if (manualTestsInfo.touchscreen == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasScreen == true) {
            manualTestHardwareProblems.add("- TOUCHSCREEN")
        }

        if (manualTestsInfo.lcd == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasScreen == true) {
            manualTestHardwareProblems.add("- LCD")
        }

        if (manualTestsInfo.speaker == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasSpeaker == true) {
            manualTestHardwareProblems.add("- SPEAKER")
        }

        if (manualTestsInfo.vibrator == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasVibrator == true) {
            manualTestHardwareProblems.add("- VIBRATOR")
        }

        if (manualTestsInfo.wirelessCharging == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasWirelessCharge == true) {
            manualTestHardwareProblems.add("- WIRELESS CHARGE")
        }

        if (manualTestsInfo.ledFlash == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasLEDFlash == true) {
            manualTestHardwareProblems.add("- LED FLASH")
        }

        if (manualTestsInfo.mic == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasMic == true) {
            manualTestHardwareProblems.add("- MIC")
        }

        if (manualTestsInfo.frontCamera == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasFrontCamera == true) {
            manualTestHardwareProblems.add("- FRONT CAMERA")
        }

        if (manualTestsInfo.backCamera == ManualTestResult.DAMAGED && deviceCapabilitiesInfo.hasBackCamera == true) {
            manualTestHardwareProblems.add("- BACK CAMERA")
        }

        return manualTestHardwareProblems
    }

    fun getBatteryHardwareProblems(
        batteryInfo: DeviceBatteryStatusInfo.Android,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android
    ): List<String> {
        val batteryHardwareProblems = arrayListOf<String>()

        // Missing health or temperature readings count as a problem
        val batteryHealthProblem =
            if (batteryInfo.health != null) batteryInfo.health != AndroidBatteryHealth.GOOD else true
        // The elvis is never reached after the non-null check; it only provides a non-null Int for
        // the comparison. The threshold is strict: 5000 passes and 5001 is flagged.
        val batteryTemperatureProblem =
            if (batteryInfo.temperature != null) (batteryInfo.temperature ?: 0) > 5000 else true
        // Health and temperature collapse into one flag, so at most one "- BATTERY" entry is
        // produced.
        val batteryProblem = batteryHealthProblem || batteryTemperatureProblem

        // Even a missing reading is not reported unless hasBattery is exactly true.
        if (batteryProblem && deviceCapabilitiesInfo.hasBattery == true) {
            batteryHardwareProblems.add("- BATTERY")
        }

        return batteryHardwareProblems
    }

    /**
     * Only google and passcode are examined; a null value counts as not locked. profileInstalled
     * and MDM never produce an entry.
     */
    fun getAccountLocksProblems(accountLocksInfo: DeviceAccountLocksInfo.Android): List<String> {
        val accountLocksProblems = arrayListOf<String>()

        if (accountLocksInfo.google == true) {
            accountLocksProblems.add("- GOOGLE")
        }

        if (accountLocksInfo.passcode == true) {
            accountLocksProblems.add("- PASSCODE")
        }

        return accountLocksProblems
    }

    /**
     * Exact, case-sensitive match against two status strings, so "graylisted" in lower case yields
     * an empty list.
     */
    fun getImeiProblems(imeiStatus: String): List<String> {
        val accountLocksProblems = arrayListOf<String>()

        if (imeiStatus == "GRAYLISTED" || imeiStatus == "BLACKLISTED") {
            accountLocksProblems.add("- IMEI STATUS")
        }

        return accountLocksProblems
    }

    /**
     * Three checks are always counted, plus one for each of four capabilities, giving 3 to 7.
     * Example: accelerometer/gyro and NFC present, the rest false or null, gives 5.
     */
    private fun getDeviceInternalHardwareTotalTests(deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android): Int {
        var internalHardwareTests = 3 // Bluetooth, Wifi, GPS

        if (deviceCapabilitiesInfo.hasAccelGyro == true) {
            internalHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasNFC == true) {
            internalHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasAmbientLightSensor == true) {
            internalHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasFingerprint == true) {
            internalHardwareTests += 1
        }

        return internalHardwareTests
    }

    /**
     * Two checks are always counted; volume buttons add two (up and down) and four other
     * capabilities add one each, giving 2 to 8.
     */
    private fun getDeviceExternalHardwareTotalTests(deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android): Int {
        var externalHardwareTests = 2 // Power, Gps

        if (deviceCapabilitiesInfo.hasVolumeButtons == true) {
            externalHardwareTests += 2
        }

        if (deviceCapabilitiesInfo.hasScreen == true) {
            externalHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasAudioJack == true) {
            externalHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasProximitySensor == true) {
            externalHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasFingerprint == true) {
            externalHardwareTests += 1
        }

        return externalHardwareTests
    }

    /**
     * A screen adds two (touchscreen and LCD); six other capabilities add one each, so the count
     * runs from 0 with all flags absent to 8.
     */
    private fun getDeviceManualTestHardwareTotalTests(deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android): Int {
        var manualTestHardwareTests = 0

        if (deviceCapabilitiesInfo.hasScreen == true) {
            manualTestHardwareTests += 2
        }

        if (deviceCapabilitiesInfo.hasSpeaker == true) {
            manualTestHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasVibrator == true) {
            manualTestHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasWirelessCharge == true) {
            manualTestHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasMic == true) {
            manualTestHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasFrontCamera == true) {
            manualTestHardwareTests += 1
        }

        if (deviceCapabilitiesInfo.hasBackCamera == true) {
            manualTestHardwareTests += 1
        }

        return manualTestHardwareTests
    }

    /**
     * Adds the three capability-based counts to four fixed checks: one battery, two account-lock
     * and one IMEI. With every flag null the total is 3 + 2 + 0 + 4 = 9; with every flag true it
     * is 7 + 8 + 8 + 4 = 27.
     */
    fun getTotalTests(deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android): Int {
        val batteryTests = 1
        val accountLocksTests = 2
        val imeiTests = 1

        return getDeviceInternalHardwareTotalTests(deviceCapabilitiesInfo) + getDeviceExternalHardwareTotalTests(
            deviceCapabilitiesInfo
        ) + getDeviceManualTestHardwareTotalTests(deviceCapabilitiesInfo) + batteryTests + accountLocksTests + imeiTests
    }

    /**
     * play true starts a test and false stops it. LED_FLASH and VIBRATOR return fixed codes
     * without contacting the device, WIRELESS_CHARGE ignores play, and any other ManualTest value
     * returns 0.
     */
    suspend fun manualTests(udid: String, test: ManualTest, play: Boolean): Int? {
        return when (test) {
            ManualTest.SPEAKER -> manualTestSpeaker(udid, play)
            ManualTest.LCD -> manualTestDeviceScreen(udid, play)
            ManualTest.TOUCHSCREEN -> manualTestTouchscren(udid, play)
            ManualTest.LED_FLASH -> 3
            ManualTest.VIBRATOR -> 4
            ManualTest.WIRELESS_CHARGE -> manualTestWirelessCharge(udid)
            ManualTest.WIFI -> manualTestWifi(udid, play)
            ManualTest.BLUETOOTH -> manualTestBluetooth(udid, play)
            ManualTest.NFC -> manualTestNfc(udid, play)
            ManualTest.FRONT_CAMERA -> manualTestFrontCamera(udid, play)
            ManualTest.BACK_CAMERA -> manualTestBackCamera(udid, play)
            else -> 0
        }
    }

    /**
     * Like the NFC, Bluetooth and speaker helpers, this maps play to ENABLE and stop to DISABLE on
     * the matching property and returns its status unchanged.
     */
    private suspend fun manualTestWifi(udid: String, play: Boolean): Int? {
        if (play) {
            return setDeviceProperties(udid, AndroidProperties.WIFI, AndroidPropertiesValues.ENABLE)
        }
        return setDeviceProperties(udid, AndroidProperties.WIFI, AndroidPropertiesValues.DISABLE)
    }

    private suspend fun manualTestBluetooth(udid: String, play: Boolean): Int? {
        if (play) {
            return setDeviceProperties(
                udid,
                AndroidProperties.BLUETOOTH,
                AndroidPropertiesValues.ENABLE
            )
        }
        return setDeviceProperties(
            udid,
            AndroidProperties.BLUETOOTH,
            AndroidPropertiesValues.DISABLE
        )
    }

    private suspend fun manualTestSpeaker(udid: String, play: Boolean): Int? {
        if (play) {
            return setDeviceProperties(
                udid,
                AndroidProperties.SPEAKER,
                AndroidPropertiesValues.ENABLE
            )
        }
        return setDeviceProperties(
            udid,
            AndroidProperties.SPEAKER,
            AndroidPropertiesValues.DISABLE
        )

    }

    private suspend fun manualTestNfc(udid: String, play: Boolean): Int? {
        if (play) {
            return setDeviceProperties(udid, AndroidProperties.NFC, AndroidPropertiesValues.ENABLE)
        }
        return setDeviceProperties(udid, AndroidProperties.NFC, AndroidPropertiesValues.DISABLE)
    }

    /**
     * The LCD test works by toggling the inverted-display setting, not by a dedicated screen
     * command.
     */
    private suspend fun manualTestDeviceScreen(udid: String, play: Boolean): Int? {
        if (play) {
            return setDeviceProperties(
                udid,
                AndroidProperties.INVERT_DISPLAY,
                AndroidPropertiesValues.ENABLE
            )
        }
        return setDeviceProperties(
            udid,
            AndroidProperties.INVERT_DISPLAY,
            AndroidPropertiesValues.DISABLE
        )
    }

    /**
     * The touchscreen test turns on the visible touch-point overlay while it runs and turns it off
     * when stopped.
     */
    private suspend fun manualTestTouchscren(udid: String, play: Boolean): Int? {
        if (play) {
            return setDeviceProperties(
                udid,
                AndroidProperties.SHOW_TOUCH_POINT,
                AndroidPropertiesValues.ENABLE
            )
        }
        return setDeviceProperties(
            udid,
            AndroidProperties.SHOW_TOUCH_POINT,
            AndroidPropertiesValues.DISABLE
        )
    }

    /**
     * Both camera helpers send the same commands: TAKE_PICTURE to start and BACK to stop.
     */
    private suspend fun manualTestFrontCamera(udid: String, play: Boolean): Int? {
        if (play) {
            return setDeviceActions(udid, AndroidCommands.TAKE_PICTURE)
        }
        return setDeviceActions(udid, AndroidCommands.BACK)
    }

    private suspend fun manualTestBackCamera(udid: String, play: Boolean): Int? {
        if (play) {
            return setDeviceActions(udid, AndroidCommands.TAKE_PICTURE)
        }
        return setDeviceActions(udid, AndroidCommands.BACK)
    }

    /**
     * Returns the tester's wireless-charge status directly, with no start or stop step.
     */
    private suspend fun manualTestWirelessCharge(udid: String): Int? {
        return AndroidDeviceTester.wirelessChargeStatus(udid)
    }

    /**
     * Null when osVersion is unknown; otherwise true only below 5, so 4 gives true and 5 gives
     * false.
     */
    fun isUnsupportedDevice(basicInfo: DeviceBasicInfo.Android): Boolean? {
        return basicInfo.osVersion?.let { it < 5 }
    }
}
