/*
 * Keeps app settings (printers, language, device automations, Wi-Fi) as serialized strings in one
 * key-value store, and turns device diagnostic reports into lists of dash-prefixed problem labels.
 * Each setter serializes through the model's companion serialize and writes a delegated property
 * in the companion object. Each getter reads that property and deserializes it, so every instance
 * of the repository sees the same stored values. Four builders each check one kind of report
 * against the device's capability flags. getDeviceIssues then merges their lists in a fixed order
 * and drops duplicates.
 */
package com.ralrovio.checkin.repository.util

import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceInternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.Language
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.model.WifiSettings
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.user.UserSignUpResponse
import com.ralrovio.checkin.server.model.utils.FileData
import com.russhwolf.settings.Settings
import com.russhwolf.settings.nullableString
import com.russhwolf.settings.string

/**
 * The API client is nullable, so a repository built without one still serves settings and
 * diagnostics, while uploads yield null.
 */
class UtilRepository(private val apiClient: CheckInServiceClient?) : BaseRepository() {
    /**
     * Runs the upload inside withRepositoryContext from BaseRepository, and yields null when
     * apiClient or its googleCloud member is null.
     */
    suspend fun uploadImage(req: FileData): UserSignUpResponse? = withRepositoryContext { apiClient?.googleCloud?.uploadImage(req) }

    /**
     * Writes to the shared companion property, so the change is visible to all instances and
     * persists in the settings store.
     */
    fun setPrinterSettings(printers: List<Printer>) {
        printerSettings = Printer.serialize(printers)
    }

    /**
     * Reads the stored string, or "[]" when the key has never been written, and hands it to
     * Printer.deserialize.
     */
    fun getPrinterSettings(): List<Printer> {
        return Printer.deserialize(printerSettings)
    }

    fun setLanguageSettings(language: Language) {
        languageSettings = Language.serialize(language)
    }

    /**
     * With nothing stored, the string deserialized is the default locale object with "en".
     */
    fun getLanguageSettings(): Language {
        return Language.deserialize(languageSettings)
    }

    fun setDeviceSettings(deviceAutomations: List<DeviceAutomations>){
        deviceSettings = DeviceAutomations.serialize(deviceAutomations)
    }

    /**
     * With nothing stored, "[]" is deserialized.
     */
    fun getDeviceSettings(): List<DeviceAutomations>{
        return DeviceAutomations.deserialize(deviceSettings)
    }

    fun setWifiSettings(wifi: WifiSettings){
        wifiSettings = WifiSettings.serialize(wifi)
    }

    /**
     * With nothing stored, the default object from the wifi key declaration is deserialized.
     */
    fun getWifiSettings(): WifiSettings{
        return WifiSettings.deserialize(wifiSettings)
    }

    /**
     * A component counts only when its reading is "damaged" in any letter case; a null reading is
     * not a problem. Bluetooth and Wi-Fi are reported without a capability check, while every
     * other component also needs its capability flag to be exactly true.
     */
    fun getDeviceInternalHardwareProblems(
        internalDiagnosticInfo: DeviceInternalDiagnosticsInfo,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo
    ): List<String> {

        val internalHardwareProblems = mutableListOf<String>()

        // Lowercasing makes "DAMAGED" or "Damaged" match, and a null reading stays null, so it
        // never equals "damaged".
        val bluetoothIC = internalDiagnosticInfo.bluetoothIC?.lowercase()
        if (bluetoothIC == "damaged") {
            internalHardwareProblems.add("- BLUETOOTH")
        }

        val wifiIC = internalDiagnosticInfo.wifiIC?.lowercase()
        if (wifiIC == "damaged") {
            internalHardwareProblems.add("- WIFI")
        }

        val backCameraIC = internalDiagnosticInfo.backCameraIC?.lowercase()
        // Comparing with true makes a null capability flag count as absent, so the label is
        // skipped.
        if (backCameraIC == "damaged" && deviceCapabilitiesInfo.hasBackCamera == true) {
            internalHardwareProblems.add("- BACK CAMERA")
        }

        val frontCameraIC = internalDiagnosticInfo.frontCameraIC?.lowercase()
        if (frontCameraIC == "damaged" && deviceCapabilitiesInfo.hasFrontCamera == true) {
            internalHardwareProblems.add("- FRONT CAMERA")
        }

        val tristarIC = internalDiagnosticInfo.tristarIC?.lowercase()
        if (tristarIC == "damaged" && deviceCapabilitiesInfo.hasTristar == true) {
            internalHardwareProblems.add("- TRISTAR")
        }

        val accelGyroIC = internalDiagnosticInfo.accelGyroIC?.lowercase()
        if (accelGyroIC == "damaged" && deviceCapabilitiesInfo.hasAccelGyro == true) {
            internalHardwareProblems.add("- ACCEL/GYRO")
        }

        val nfcIC = internalDiagnosticInfo.nfcIC?.lowercase()
        if (nfcIC == "damaged" && deviceCapabilitiesInfo.hasNFC == true) {
            internalHardwareProblems.add("- NFC")
        }

        val ambientLightIC = internalDiagnosticInfo.ambientLightIC?.lowercase()
        if (ambientLightIC == "damaged" && deviceCapabilitiesInfo.hasAmbientLightSensor == true) {
            internalHardwareProblems.add("- AMBIENTLIGHT")
        }

        val multiTouchIC = internalDiagnosticInfo.multiTouchIC?.lowercase()
        if (multiTouchIC == "damaged" && deviceCapabilitiesInfo.has3DTouch == true) {
            internalHardwareProblems.add("- 3D TOUCH")
        }

        val ultraWideCameraIC = internalDiagnosticInfo.ultraWideCameraIC?.lowercase()
        if (ultraWideCameraIC == "damaged" && deviceCapabilitiesInfo.hasUltraWideCamera == true) {
            internalHardwareProblems.add("- ULTRAWIDE CAMERA")
        }

        val telephotoCameraIC = internalDiagnosticInfo.telephotoCameraIC?.lowercase()
        if (telephotoCameraIC == "damaged" && deviceCapabilitiesInfo.hasTelephotoCamera == true) {
            internalHardwareProblems.add("- TELEPHOTO CAMERA")
        }

        val frontIRProjectorIC = internalDiagnosticInfo.frontIRProjectorIC?.lowercase()
        if (frontIRProjectorIC == "damaged" && deviceCapabilitiesInfo.hasFrontIRProjector == true) {
            internalHardwareProblems.add("- FRONT IR PROJECTOR")
        }

        val nfcIC1 = internalDiagnosticInfo.nfcIC?.lowercase()
        if (nfcIC1 == "damaged" && deviceCapabilitiesInfo.hasNFC == true && !internalHardwareProblems.contains("- NFC")) {
            internalHardwareProblems.add("- NFC")
        }

        return internalHardwareProblems
    }

    /**
     * Unlike the internal and manual checks, anything other than "PASS" counts as a failure here,
     * null included. For example, a null volumeUp on a device with hasVolumeButtons true adds "-
     * VOLUME UP".
     */
    fun getDeviceExternalHardwareProblems(
        externalDiagnosticTest: DeviceExternalDiagnosticsInfo,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo
    ): List<String> {
        val externalHardwareProblems = mutableListOf<String>()

        // The ringer switch fails if either its on test or its off test did not pass, and yields a
        // single label.
        if ((externalDiagnosticTest.ringerOn?.uppercase() != "PASS" ||
                    externalDiagnosticTest.ringerOff?.uppercase() != "PASS") &&
            deviceCapabilitiesInfo.hasRingerSwitch == true
        )
            externalHardwareProblems.add("- RINGER SWITCH")

        val actionButton = externalDiagnosticTest.actionButton?.uppercase()

        if (actionButton != "PASS" && deviceCapabilitiesInfo.hasActionButton == true) {
            externalHardwareProblems.add("- ACTION BUTTON")
        }

        val volumeUp = externalDiagnosticTest.volumeUp?.uppercase()
        if (volumeUp != "PASS" && deviceCapabilitiesInfo.hasVolumeButtons == true) {
            externalHardwareProblems.add("- VOLUME UP")
        }

        val volumeDown = externalDiagnosticTest.volumeDown?.uppercase()
        if (volumeDown != "PASS" && deviceCapabilitiesInfo.hasVolumeButtons == true) {
            externalHardwareProblems.add("- VOLUME DOWN")
        }

        val touchscreen = externalDiagnosticTest.touchscreen?.uppercase()
        if (touchscreen != "PASS" && deviceCapabilitiesInfo.hasScreen == true) {
            externalHardwareProblems.add("- TOUCHSCREEN")
        }

        val audioJack = externalDiagnosticTest.audioJack?.uppercase()
        if (audioJack != "PASS" && deviceCapabilitiesInfo.hasAudioJack == true) {
            externalHardwareProblems.add("- AUDIO JACK")
        }

        val homeButton = externalDiagnosticTest.homeButton?.uppercase()
        if (homeButton != "PASS" && deviceCapabilitiesInfo.hasHomeButton == true) {
            externalHardwareProblems.add("- HOME BUTTON")
        }

        val powerButton = externalDiagnosticTest.powerButton?.uppercase()
        // The power button has no capability gate, so any device without a "PASS" result,
        // including a null one, gets this label.
        if (powerButton != "PASS") {
            externalHardwareProblems.add("- POWER BUTTON")
        }

        val touchId = externalDiagnosticTest.touchId?.uppercase()
        if (touchId != "PASS" && deviceCapabilitiesInfo.hasTouchID == true) {
            externalHardwareProblems.add("- TOUCH ID")
        }

        val faceId = externalDiagnosticTest.faceId?.uppercase()
        if (faceId != "PASS" && deviceCapabilitiesInfo.hasFaceID == true) {
            externalHardwareProblems.add("- FACE ID")
        }

        val proximity = externalDiagnosticTest.proximity?.uppercase()
        if (proximity != "PASS" && deviceCapabilitiesInfo.hasProximitySensor == true) {
            externalHardwareProblems.add("- PROXIMITY")
        }

        val lateralButton = externalDiagnosticTest.lateralButton?.uppercase()
        if (lateralButton != "PASS" && deviceCapabilitiesInfo.hasLateralButton == true) {
            externalHardwareProblems.add("- LATERAL BUTTON")
        }

        return externalHardwareProblems
    }

    /**
     * Only an explicit "DAMAGED" (any case) counts, and a null result is treated as fine.
     * Touchscreen and LCD both depend on hasScreen, so one screen can yield two labels.
     */
    fun getDeviceManualTestHardwareProblems(
        manualTestsInfo: DeviceManualDiagnosticsInfo,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo
    ): List<String> {

        val manualTestHardwareProblems = mutableListOf<String>()

        val touchscreen = manualTestsInfo.touchscreen?.uppercase()
        if (touchscreen == "DAMAGED" && deviceCapabilitiesInfo.hasScreen == true) {
            manualTestHardwareProblems.add("- TOUCHSCREEN")
        }

        val lcd = manualTestsInfo.lcd?.uppercase()
        if (lcd == "DAMAGED" && deviceCapabilitiesInfo.hasScreen == true) {
            manualTestHardwareProblems.add("- LCD")
        }

        val speaker = manualTestsInfo.speaker?.uppercase()
        if (speaker == "DAMAGED" && deviceCapabilitiesInfo.hasSpeaker == true) {
            manualTestHardwareProblems.add("- SPEAKER")
        }

        val vibrator = manualTestsInfo.vibrator?.uppercase()
        if (vibrator == "DAMAGED" && deviceCapabilitiesInfo.hasVibrator == true) {
            manualTestHardwareProblems.add("- VIBRATOR")
        }

        val wirelessCharging = manualTestsInfo.wirelessCharging?.uppercase()
        if (wirelessCharging == "DAMAGED" && deviceCapabilitiesInfo.hasWirelessCharge == true) {
            manualTestHardwareProblems.add("- WIRELESS CHARGE")
        }

        val ledFlash = manualTestsInfo.ledFlash?.uppercase()
        if (ledFlash == "DAMAGED" && deviceCapabilitiesInfo.hasLEDFlash == true) {
            manualTestHardwareProblems.add("- LED FLASH")
        }

        val mic = manualTestsInfo.mic?.uppercase()
        if (mic == "DAMAGED" && deviceCapabilitiesInfo.hasMic == true) {
            manualTestHardwareProblems.add("- MIC")
        }

        val frontCamera = manualTestsInfo.frontCamera?.uppercase()
        if (frontCamera == "DAMAGED" && deviceCapabilitiesInfo.hasFrontCamera == true) {
            manualTestHardwareProblems.add("- FRONT CAMERA")
        }

        val backCamera = manualTestsInfo.backCamera?.uppercase()
        if (backCamera == "DAMAGED" && deviceCapabilitiesInfo.hasBackCamera == true) {
            manualTestHardwareProblems.add("- BACK CAMERA")
        }

        return manualTestHardwareProblems
    }

    /**
     * All three readings fold into at most one "- BATTERY" label.
     */
    fun getBatteryHardwareProblems(
        batteryInfo: DeviceBatteryStatusInfo,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo
    ): List<String> {

        val batteryHardwareProblems = mutableListOf<String>()

        // A missing reading counts as a problem
        val batteryHealthProblem =
            if (batteryInfo.batteryHealth != null) (batteryInfo.batteryHealth
                ?: 0) < 85 else true

        // Any temperature reading above 5000 counts as a problem, and so does a missing one.
        val batteryTemperatureProblem =
            if (batteryInfo.temperature != null) (batteryInfo.temperature ?: 0) > 5000 else true

        // A chargeTimes of zero or less is a problem unless batteryHealth is exactly 100, and a
        // missing chargeTimes is always a problem. For example, chargeTimes 0 with health 100
        // passes this check, while chargeTimes 0 with health 95 fails it.
        val batteryChargeTimesProblem =
            if (batteryInfo.chargeTimes != null) (batteryInfo.chargeTimes
                ?: 0) <= 0 && batteryInfo.batteryHealth != 100 else true

        // Health below 85 also trips this: 84 is a problem, 85 is not.
        val batteryProblem =
            batteryHealthProblem || batteryTemperatureProblem || batteryChargeTimesProblem

        // Even with every reading missing, nothing is reported unless hasBattery is exactly true.
        if (batteryProblem && deviceCapabilitiesInfo.hasBattery == true) {
            batteryHardwareProblems.add("- BATTERY")
        }
        return batteryHardwareProblems
    }

    /**
     * Output order is always internal, external, manual, then battery, whatever order the
     * arguments are given in. A label already present is skipped, so the first source to report it
     * wins. For example, "- FRONT CAMERA" from both the internal and manual lists appears once, in
     * the internal position.
     */
    fun getDeviceIssues(
        internalHardwareProblems: List<String> = emptyList(),
        manualTestsProblems: List<String> = emptyList(),
        externalHardwareProblems: List<String> = emptyList(),
        batteryProblems: List<String> = emptyList()
    ): List<String> {
        val deviceProblems = mutableListOf<String>()

        internalHardwareProblems.forEach { internalHardwareProblem ->
            if (!deviceProblems.contains(internalHardwareProblem)) {
                deviceProblems.add(internalHardwareProblem)
            }
        }

        externalHardwareProblems.forEach { externalHardwareProblem ->
            if (!deviceProblems.contains(externalHardwareProblem)) {
                deviceProblems.add(externalHardwareProblem)
            }
        }

        manualTestsProblems.forEach { manualTestProblem ->
            if (!deviceProblems.contains(manualTestProblem)) {
                deviceProblems.add(manualTestProblem)
            }
        }

        batteryProblems.forEach { batteyProblem ->
            if (!deviceProblems.contains(batteyProblem)) {
                deviceProblems.add(batteyProblem)
            }
        }

        return deviceProblems
    }

    /**
     * A single Settings instance backs every delegated property below, so all repository instances
     * share one store.
     */
    companion object {
        /**
         * getPlatformSettings is called once, when the companion object is first used.
         */
        private val appSettingsInstance: Settings = getPlatformSettings()

        /**
         * The printer list is stored under the key "settings", and "[]" is returned when the key
         * has never been written.
         */
        var printerSettings: String by appSettingsInstance.string(
            key = "settings",
            defaultValue = "[]"
        )

        /**
         * Language is stored under the key "locale", as a JSON object string.
         */
        var languageSettings: String by appSettingsInstance.string(
            key = "locale",
            defaultValue = "{\"locale\": \"en\"}"
        )

        /**
         * Device automations are stored under the key "device", with "[]" as the default.
         */
        var deviceSettings: String by appSettingsInstance.string(
            key = "device",
            defaultValue = "[]"
        )

        var wifiSettings: String by appSettingsInstance.string(
            key = "wifi",
            defaultValue = "{\"ssid\": \"\", \"password\": \"\"}"
        )

        /**
         * Unlike the other properties, this one has no default and reads as null until it is set.
         */
        var sentryId: String? by appSettingsInstance.nullableString(key = "sentry_id")
    }
}
