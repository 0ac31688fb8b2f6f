/*
 * Turns raw Android device readings into display text and test tallies for the check-in screens.
 * Each public method takes one kind of device info and, in most cases, the device's capability
 * flags, then builds one presentation object. The capability flags decide whether a field shows
 * the reading, the na string or a dash. The diagnostic and manual-test methods first gate every
 * result by capability, collect the results into a list, and count how many were run and how many
 * passed. Two private Int extensions turn a battery temperature given in tenths of a degree into
 * Celsius and Fahrenheit values.
 */
package com.ralrovio.checkin.presentation.android

import com.adcentral.localization.MR
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.iosdevicetester.AccountLocksInfoPresentation
import com.ralrovio.iosdevicetester.ActivationState
import com.ralrovio.iosdevicetester.AndroidChargeStatus
import com.ralrovio.iosdevicetester.AndroidMode
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.BatteryInfoPresentation
import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.ManualTestsPresentation
import com.ralrovio.iosdevicetester.SimStatus
import com.ralrovio.iosdevicetester.SimTrayStatus
import com.ralrovio.iosdevicetester.format

/**
 * Holds no fields of its own. Every method builds its output only from its arguments and localized
 * string lookups, so the methods can be called in any order and independently of each other.
 */
class AndroidDeviceDataPresentation : BaseRepository() {
    /**
     * Both arguments may be null. Plain text fields fall back to "-" when the device info or the
     * value is missing, while telephony-dependent fields show the na string unless the
     * capabilities say the feature exists. A null flag or a null capabilities object counts as
     * absent, because every check compares with == true. Memory values get a " GB" suffix, so 8
     * becomes "8 GB", and underscores in the sales region become slashes, so "A_B" becomes "A/B".
     */
    fun basicInfoToPresentation(
        deviceBasicInfo: DeviceBasicInfo.Android?,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo?,
    ): BasicInfoPresentation = BasicInfoPresentation(
        udid = deviceBasicInfo?.udid?.toString() ?: "-",
        brand = deviceBasicInfo?.brand?.toString() ?: "-",
        deviceName = deviceBasicInfo?.deviceName?.toString() ?: "-",
        modelName = deviceBasicInfo?.modelName.let { modelName ->
            modelName?.let {
                // The brand check upper-cases the brand first, so "samsung" and "Samsung" both
                // match. A null model name yields an empty string, not a dash.
                if (deviceBasicInfo?.brand?.uppercase() == "SAMSUNG") {
                    // The contains check is case-sensitive: "S21" becomes "Galaxy S21", while
                    // "Galaxy S21" is kept as is, so the prefix is never doubled.
                    if (modelName.contains("Galaxy"))
                        return@let modelName
                    else
                        return@let "Galaxy $modelName"
                }
                // Reached only for brands other than Samsung, whose model name is returned
                // unchanged.
                return@let modelName
            }
        } ?: "",
        imei = if (deviceCapabilitiesInfo?.hasTelephony == true) {
            // With telephony, a missing or empty IMEI and a missing device info both give an empty
            // string rather than a dash. Without telephony the na string is shown.
            deviceBasicInfo?.let { if (it.imei.isNullOrEmpty()) "" else it.imei } ?: ""
        } else {
            MR.strings.na.localized()
        },
        imei2 = if (deviceCapabilitiesInfo?.isDualSIM == true) {
            // The second IMEI depends on the dual-SIM flag alone, not on telephony, and uses the
            // same empty-string fallback.
            deviceBasicInfo?.let { if (it.imei2.isNullOrEmpty()) "" else it.imei2 } ?: ""
        } else {
            MR.strings.na.localized()
        },
        osVersion = deviceBasicInfo?.osVersion?.toString() ?: "-",
        color = deviceBasicInfo?.color?.toString() ?: "-",
        bands = if (deviceCapabilitiesInfo?.hasTelephony == true) {
            // Inside this branch the capabilities are known to be non-null, so isDualSIM is read
            // directly. Both band strings stay empty unless it is exactly true.
            val firstBand =
                when (deviceCapabilitiesInfo.isDualSIM) {
                    true -> deviceBasicInfo?.bands?.toString() ?: ""
                    else -> ""
                }
            val secondBand =
                when (deviceCapabilitiesInfo.isDualSIM) {
                    true -> deviceBasicInfo?.bands2?.toString() ?: ""
                    else -> ""
                }
            // Dual-SIM devices join both bands with a slash, so bands "B1" and bands2 "B3" give
            // "B1/B3". A missing side is left empty, giving for example "/B3". Single-SIM devices
            // show the first band or "-".
            if (deviceCapabilitiesInfo.isDualSIM == true) {
                "$firstBand/$secondBand"
            } else deviceBasicInfo?.bands?.toString() ?: "-"
        } else {
            MR.strings.na.localized()
        },
        variant = deviceBasicInfo?.variant?.toString() ?: "-",
        total_memory = deviceBasicInfo?.memory?.let {"$it GB"} ?: "-",
        available_memory = deviceBasicInfo?.availableMemory?.let {"$it GB"} ?: "-",
        simCard = if (deviceCapabilitiesInfo?.hasTelephony == true) {
            deviceBasicInfo?.carrier?.toString() ?: "-"
        } else {
            MR.strings.na.localized()
        },
        eSim = if (deviceCapabilitiesInfo?.isDualSIM == true) {
            deviceBasicInfo?.carrier2?.toString() ?: "-"
        } else {
            MR.strings.na.localized()
        },
        carrierLockStatus = if (deviceCapabilitiesInfo?.hasTelephony == true) {
            // A lock status of true or false maps to the locked or unlocked label. A null status,
            // including a null device info, shows the coming-soon label.
            when (deviceBasicInfo?.carrierLockStatus) {
                true -> MR.strings.diagnostic_testing_locked.localized()
                false -> MR.strings.diagnostic_testing_unlocked.localized()
                null -> MR.strings.diagnostic_testing_coming_soon.localized()
                else -> "-"
            }
        } else {
            MR.strings.na.localized()
        },
        carrierLockStatus2 = if (deviceCapabilitiesInfo?.isDualSIM == true) {
            // When present, the second lock status is shown as its raw toString value; otherwise
            // the coming-soon label is shown.
            deviceBasicInfo?.carrierLockStatus2?.toString()
                ?: MR.strings.diagnostic_testing_coming_soon.localized()
        } else {
            MR.strings.na.localized()
        },
        serialNumber = deviceBasicInfo?.serialNumber?.toString() ?: "-",
        productionDate = deviceBasicInfo?.productionDate?.toString() ?: "-",
        modelNumber = deviceBasicInfo?.modelNumber?.toString() ?: "-",
        salesRegion = deviceBasicInfo?.salesRegion?.toString()?.replace("_","/") ?: "-",
        buildVersion = deviceBasicInfo?.buildVersion?.toString() ?: "-",
        mpn = deviceBasicInfo?.mpn?.toString() ?: "-",
    )

    /**
     * Device mode shows a label only for NORMAL; any other mode or null gives a dash. Each SIM
     * field follows a three-way rule. When telephony is true, the reading is mapped to an inserted
     * or absent label. When telephony is false, the na string is shown. When the flag or the
     * capabilities object is null, a dash is shown. Second-slot fields need both telephony and
     * dual-SIM to be true before they show a reading.
     */
    fun deviceStatusToPresentation(
        deviceStatusInfo: DeviceStatusInfo.Android?,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android?,
    ): DeviceStatusInfoPresentation = DeviceStatusInfoPresentation(
        deviceMode = if (deviceStatusInfo?.deviceMode == AndroidMode.NORMAL)
            MR.strings.diagnostic_testing_normal.localized()
        else
            "-",
        activationState = when (deviceStatusInfo?.activationState) {
            // Only the two known activation states map to the yes or no labels; any other state,
            // or null, gives a dash.
            ActivationState.ACTIVATED -> MR.strings.checkins_device_manual_form_yes.localized()
            ActivationState.DEACTIVATED -> MR.strings.checkins_device_manual_form_no.localized()
            else -> "-"
        },
        simTray = if (deviceCapabilitiesInfo?.hasTelephony == true) {
            // A tray status other than INSERTED or ABSENT, or a null status, shows a dash.
            when (deviceStatusInfo?.simTray) {
                SimTrayStatus.INSERTED -> MR.strings.diagnostic_testing_inserted.localized()
                SimTrayStatus.ABSENT -> MR.strings.diagnostic_testing_absent.localized()
                else -> "-"
            }
        } else {
            // Telephony false gives the na string, but a null flag or null capabilities gives a
            // dash, so an unknown capability is shown differently from a missing one.
            if (deviceCapabilitiesInfo?.hasTelephony == false)
                MR.strings.na.localized()
            else "-"
        },
        simTray2 = if (deviceCapabilitiesInfo?.hasTelephony == true &&
            deviceCapabilitiesInfo.isDualSIM == true
        ) {
            when (deviceStatusInfo?.simTray2) {
                SimTrayStatus.INSERTED -> MR.strings.diagnostic_testing_inserted.localized()
                SimTrayStatus.ABSENT -> MR.strings.diagnostic_testing_absent.localized()
                else -> "-"
            }
        } else {
            // Either flag being false gives the na string; anything else gives a dash. For
            // example, telephony true with isDualSIM null fails the check above and matches
            // neither comparison here, so the result is a dash. Telephony true with isDualSIM
            // false gives the na string.
            if (deviceCapabilitiesInfo?.hasTelephony == false ||
                deviceCapabilitiesInfo?.isDualSIM == false
            )
                MR.strings.na.localized()
            else "-"
        },
        simCard = if (deviceCapabilitiesInfo?.hasTelephony == true) {
            when (deviceStatusInfo?.simCard) {
                SimStatus.INSERTED -> MR.strings.diagnostic_testing_inserted.localized()
                SimStatus.ABSENT -> MR.strings.diagnostic_testing_absent.localized()
                else -> "-"
            }
        } else {
            if (deviceCapabilitiesInfo?.hasTelephony == false)
                MR.strings.na.localized()
            else "-"
        },
        simCard2 = if (deviceCapabilitiesInfo?.hasTelephony == true &&
            deviceCapabilitiesInfo.isDualSIM == true
        ) {
            when (deviceStatusInfo?.simCard2) {
                SimStatus.INSERTED -> MR.strings.diagnostic_testing_inserted.localized()
                SimStatus.ABSENT -> MR.strings.diagnostic_testing_absent.localized()
                else -> "-"
            }
        } else {
            if (deviceCapabilitiesInfo?.hasTelephony == false ||
                deviceCapabilitiesInfo?.isDualSIM == false
            )
                MR.strings.na.localized()
            else "-"
        },
        rooted = when (deviceStatusInfo?.rooted) {
            // True and false map to the yes and no labels; a null rooted value, or a null status
            // object, gives a dash.
            true -> MR.strings.checkins_device_manual_form_yes.localized()
            false -> MR.strings.checkins_device_manual_form_no.localized()
            else -> "-"
        },
        imeiCheck = if (deviceCapabilitiesInfo?.hasTelephony == true) {
            // With telephony present, the IMEI check always shows the coming-soon label; the
            // status argument is not read for this field.
            MR.strings.diagnostic_testing_coming_soon.localized()
        } else {
            if (deviceCapabilitiesInfo?.hasTelephony == false)
                MR.strings.na.localized()
            else "-"
        },
        imeiCheck2 = if (deviceCapabilitiesInfo?.hasTelephony == true &&
            deviceCapabilitiesInfo.isDualSIM == true
        ) {
            MR.strings.diagnostic_testing_coming_soon.localized()
        } else {
            if (deviceCapabilitiesInfo?.hasTelephony == false ||
                deviceCapabilitiesInfo?.isDualSIM == false
            )
                MR.strings.na.localized()
            else "-"
        },
    )

    /**
     * The capabilities argument is non-null here, but a null hasBattery still counts as no battery
     * because of the == true checks, and then every field shows the na string. With a battery
     * present, a null battery info gives a dash for every field except charge mode.
     */
    fun batteryInfoToPresentation(
        deviceBatteryInfo: DeviceBatteryStatusInfo.Android?,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
    ): BatteryInfoPresentation = BatteryInfoPresentation(
        batteryHealth = if (deviceCapabilitiesInfo.hasBattery == true) {
            // Underscores in the health enum name become spaces for display, so a name "A_B" is
            // shown as "A B".
            deviceBatteryInfo?.health?.name?.replace("_", " ") ?: "-"
        } else {
            MR.strings.na.localized()
        },
        batteryLevel = if (deviceCapabilitiesInfo.hasBattery == true) {
            // A level of 85 is shown as "85 %".
            deviceBatteryInfo?.batteryLevel?.let { "$it %" } ?: "-"
        } else {
            MR.strings.na.localized()
        },
        chargeMode = if (deviceCapabilitiesInfo.hasBattery == true) {
            // Only CHARGING maps to the true label. Every other status, and a null battery info,
            // maps to the false label rather than a dash.
            when (deviceBatteryInfo?.status == AndroidChargeStatus.CHARGING) {
                true -> MR.strings.diagnostic_testing_true.localized()
                else -> MR.strings.diagnostic_testing_false.localized()
            }
        } else {
            MR.strings.na.localized()
        },
        chargeTimes = if (deviceCapabilitiesInfo.hasBattery == true) {
            deviceBatteryInfo?.chargeTimes?.let { "$it mA" } ?: "-"
        } else {
            MR.strings.na.localized()
        },
        temperature_c = if (deviceCapabilitiesInfo.hasBattery == true) {
            // The raw temperature is read as tenths of a degree Celsius, so a reading of 325 is
            // shown as 32.5 followed by the degree sign and C.
            deviceBatteryInfo?.temperature
                ?.let { "${it.convertToCelsiusDegrees()} \u00baC" } ?: "-"
        } else {
            MR.strings.na.localized()
        },
        temperature_f = if (deviceCapabilitiesInfo.hasBattery == true) {
            // The same raw reading is converted to Fahrenheit, so 325 is shown as 90.5 followed by
            // the degree sign and F.
            deviceBatteryInfo?.temperature
                ?.let { "${it.convertToFahrenheitDegrees()} \u00baF" } ?: "-"
        } else {
            MR.strings.na.localized()
        }
    )

    /**
     * Each lock flag has three states: true shows enabled, false shows disabled, and null,
     * including a null info object, shows a dash. The installed-profile field is shown as its raw
     * toString value, or "-" when missing.
     */
    fun accountLocksToPresentation(
        deviceAccountLocksInfo: DeviceAccountLocksInfo.Android?,
    ): AccountLocksInfoPresentation = AccountLocksInfoPresentation(
        google = when (deviceAccountLocksInfo?.google) {
            true -> MR.strings.diagnostic_testing_enabled.localized()
            false -> MR.strings.diagnostic_testing_disabled.localized()
            else -> "-"
        },
        MDM = when (deviceAccountLocksInfo?.MDM) {
            true -> MR.strings.diagnostic_testing_enabled.localized()
            false -> MR.strings.diagnostic_testing_disabled.localized()
            else -> "-"
        },
        passcode = when (deviceAccountLocksInfo?.passcode) {
            true -> MR.strings.diagnostic_testing_enabled.localized()
            false -> MR.strings.diagnostic_testing_disabled.localized()
            else -> "-"
        },
        profileInstalled = deviceAccountLocksInfo?.profileInstalled?.toString() ?: "-"
    )

    /**
     * Neither argument is nullable here. Any entry gated by a capability flag becomes NOT_APPLY
     * when the flag is not exactly true, whether it is false or null. A true flag yields either
     * the reported result or, for the cameras and multitouch, a fixed COMING_SOON placeholder.
     */
    fun internalDiagnosticTestsToPresentation(
        deviceInternalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.Android,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android,
    ): InternalDiagnosticTestsPresentation {
        // These three results are used as reported, with no capability check. They take part in
        // the totals unless the reported value is itself NOT_APPLY or COMING_SOON.
        val bluetoothIC = deviceInternalDiagnosticTestsInfo.bluetoothIC
        val wifiIC = deviceInternalDiagnosticTestsInfo.wifiIC
        val gpsIC = deviceInternalDiagnosticTestsInfo.gpsIC


        val frontCameraIC =
            when (deviceCapabilitiesInfo.hasFrontCamera) {
                true -> InternalDiagnosticTestResult.COMING_SOON
                else -> InternalDiagnosticTestResult.NOT_APPLY
            }

        val backCameraIC =
            when (deviceCapabilitiesInfo.hasBackCamera) {
                true -> InternalDiagnosticTestResult.COMING_SOON
                else -> InternalDiagnosticTestResult.NOT_APPLY
            }

        // A reported result is passed through only when its capability is exactly true; a false or
        // null flag discards the reported value.
        val accelGyroIC =
            when (deviceCapabilitiesInfo.hasAccelGyro) {
                true -> deviceInternalDiagnosticTestsInfo.accelGyroIC
                else -> InternalDiagnosticTestResult.NOT_APPLY
            }

        val tristarIC =
            when (deviceCapabilitiesInfo.hasBattery) {
                true -> InternalDiagnosticTestResult.NOT_APPLY
                else -> InternalDiagnosticTestResult.NOT_APPLY
            }

        val ambientLightIC =
            when (deviceCapabilitiesInfo.hasAmbientLightSensor) {
                true -> deviceInternalDiagnosticTestsInfo.ambientLightIC
                else -> InternalDiagnosticTestResult.NOT_APPLY
            }

        val biometricsIC =
            when (deviceCapabilitiesInfo.hasFingerprint) {
                true -> deviceInternalDiagnosticTestsInfo.biometricsIC
                else -> InternalDiagnosticTestResult.NOT_APPLY
            }

        val multitouchIC =
            when (deviceCapabilitiesInfo.has3DTouch) {
                true -> InternalDiagnosticTestResult.COMING_SOON
                else -> InternalDiagnosticTestResult.NOT_APPLY
            }

        val nfcIC =
            when (deviceCapabilitiesInfo.hasNFC) {
                true -> deviceInternalDiagnosticTestsInfo.nfcIC
                else -> InternalDiagnosticTestResult.NOT_APPLY
            }
        // Every gated value must be in this list to be counted. The order of the list has no
        // effect on the totals.
        val internalDiagnosticResultTests = listOf(
            bluetoothIC,
            wifiIC,
            nfcIC,
            accelGyroIC,
            tristarIC,
            biometricsIC,
            ambientLightIC,
            multitouchIC,
            frontCameraIC,
            backCameraIC,
            gpsIC
        )
        // totalTest counts only entries that were actually run, dropping NOT_APPLY and
        // COMING_SOON, and totalSuccess counts PASS. Since PASS survives the first filter,
        // totalSuccess never exceeds totalTest. For example, Bluetooth PASS, Wi-Fi PASS, GPS with
        // some other run result, and all other entries NOT_APPLY or COMING_SOON give totalTest 3
        // and totalSuccess 2.
        return InternalDiagnosticTestsPresentation(
            totalTest = internalDiagnosticResultTests
                .filter {
                    it != InternalDiagnosticTestResult.NOT_APPLY &&
                    it != InternalDiagnosticTestResult.COMING_SOON
                }.size,
            totalSuccess = internalDiagnosticResultTests
                .filter {
                    it == InternalDiagnosticTestResult.PASS
                }.size,
            bluetoothIC = bluetoothIC,
            wiFiIC = wifiIC,
            frontCameraIC = frontCameraIC,
            rearCameraIC = backCameraIC,
            accelerometerIC = accelGyroIC,
            ambientLightIC = ambientLightIC,
            biometricsIC = biometricsIC,
            multiTouchIC = multitouchIC,
            nfcIC = nfcIC,
            gpsIC = gpsIC,
        )
    }

    /**
     * Uses the same gate-then-count pattern as the internal tests, over twelve entries. The
     * microphone, face unlock and accelerometer entries show COMING_SOON whenever their capability
     * is true, so they never count as run.
     */
    fun externalDiagnosticTestsToPresentation(
        deviceExternalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.Android,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android,
    ): ExternalDiagnosticTestsPresentation {

        // The power button and GPS results are taken as reported, with no capability gate.
        val powerButton = deviceExternalDiagnosticTestsInfo.powerButton
        val gps = deviceExternalDiagnosticTestsInfo.gps

        // Touchscreen depends on hasScreen; a false or null flag gives NOT_APPLY.
        val touchscreen =
            when (deviceCapabilitiesInfo.hasScreen) {
                true -> deviceExternalDiagnosticTestsInfo.touchscreen
                else -> ExternalDiagnosticTestResult.NOT_APPLY
            }

        val micTest =
            when (deviceCapabilitiesInfo.hasMic) {
                true -> ExternalDiagnosticTestResult.COMING_SOON
                else -> ExternalDiagnosticTestResult.NOT_APPLY
            }
        val audioJack =
            when (deviceCapabilitiesInfo.hasAudioJack) {
                true -> deviceExternalDiagnosticTestsInfo.audioJack
                else -> ExternalDiagnosticTestResult.NOT_APPLY
            }
        val fingerprintTest =
            when (deviceCapabilitiesInfo.hasFingerprint) {
                true -> deviceExternalDiagnosticTestsInfo.fingerprint
                else -> ExternalDiagnosticTestResult.NOT_APPLY
            }
        val faceUnlock =
            when (deviceCapabilitiesInfo.hasFaceUnlock) {
                true -> ExternalDiagnosticTestResult.COMING_SOON
                else -> ExternalDiagnosticTestResult.NOT_APPLY
            }
        val proximitySensor =
            when (deviceCapabilitiesInfo.hasProximitySensor) {
                true -> deviceExternalDiagnosticTestsInfo.proximity
                else -> ExternalDiagnosticTestResult.NOT_APPLY
            }
        val volumeUpButton =
            when (deviceCapabilitiesInfo.hasVolumeButtons) {
                true -> deviceExternalDiagnosticTestsInfo.volumeUp
                else -> ExternalDiagnosticTestResult.NOT_APPLY
            }
        // Uses the same flag as volume up, so a device without volume buttons gets NOT_APPLY for
        // both entries.
        val volumeDownButton =
            when (deviceCapabilitiesInfo.hasVolumeButtons) {
                true -> deviceExternalDiagnosticTestsInfo.volumeDown
                else -> ExternalDiagnosticTestResult.NOT_APPLY
            }
        val accelGyro =
            when (deviceCapabilitiesInfo.hasAccelGyro) {
                true -> ExternalDiagnosticTestResult.COMING_SOON
                else -> ExternalDiagnosticTestResult.NOT_APPLY
            }
        val lateralButton =
            when (deviceCapabilitiesInfo.hasLateralButton) {
                true -> deviceExternalDiagnosticTestsInfo.lateralButton
                else -> ExternalDiagnosticTestResult.NOT_APPLY
            }
        val externalDiagnosticTests = listOf(
            volumeUpButton,
            volumeDownButton,
            powerButton,
            touchscreen,
            proximitySensor,
            audioJack,
            faceUnlock,
            fingerprintTest,
            micTest,
            accelGyro,
            lateralButton,
            gps
        )
        // For example, volume up PASS, volume down PASS, a power button result other than PASS,
        // NOT_APPLY or COMING_SOON, and every other entry excluded give totalTest 3 and
        // totalSuccess 2.
        return ExternalDiagnosticTestsPresentation(
            totalTest = externalDiagnosticTests.filter {
                it != ExternalDiagnosticTestResult.NOT_APPLY &&
                        it != ExternalDiagnosticTestResult.COMING_SOON
            }.size,
            totalSuccess = externalDiagnosticTests
                .filter {
                    it == ExternalDiagnosticTestResult.PASS
                }.size,
            volumeUpButton = volumeUpButton,
            volumeDownButton = volumeDownButton,
            powerButton = powerButton,
            touchscreen = touchscreen,
            proximitySensor = proximitySensor,
            audioJackTest = audioJack,
            micTest = micTest,
            accelGyro = accelGyro,
            faceUnlock = faceUnlock,
            fingerprintTest = fingerprintTest,
            lateralButton = lateralButton,
            gps = gps
        )
    }

    /**
     * Applies the same pattern to ten manual checks. The LCD, touchscreen and LED flash entries
     * all depend on hasScreen. LED flash and NFC become fixed COMING_SOON placeholders when their
     * capability is true, so they never reach either total.
     */
    fun manualTestsToPresentation(
        manualTestsInfo: DeviceManualDiagnosticsInfo.Android,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.Android,
    ): ManualTestsPresentation {
        val vibratorTest =
            when (deviceCapabilitiesInfo.hasVibrator) {
                true -> manualTestsInfo.vibrator
                else -> ManualTestResult.NOT_APPLY
            }
        val speakerTest =
            when (deviceCapabilitiesInfo.hasSpeaker) {
                true -> manualTestsInfo.speaker
                else -> ManualTestResult.NOT_APPLY
            }
        // The LCD result is kept only when hasScreen is exactly true; a false or null flag gives
        // NOT_APPLY.
        val lcdTest =
            when (deviceCapabilitiesInfo.hasScreen) {
                true -> manualTestsInfo.lcd
                else -> ManualTestResult.NOT_APPLY
            }

        val wirelessCharging =
            when (deviceCapabilitiesInfo.hasWirelessCharge) {
                true -> manualTestsInfo.wirelessCharging
                else -> ManualTestResult.NOT_APPLY
            }
        val touchscreen =
            when (deviceCapabilitiesInfo.hasScreen) {
                true -> manualTestsInfo.touchscreen
                else -> ManualTestResult.NOT_APPLY
            }
        val ledFlash =
            when (deviceCapabilitiesInfo.hasScreen) {
                true -> ManualTestResult.COMING_SOON
                else -> ManualTestResult.NOT_APPLY
            }
        val micTest =
            when (deviceCapabilitiesInfo.hasMic) {
                true -> manualTestsInfo.mic
                else -> ManualTestResult.NOT_APPLY
            }
        val nfcTest =
            when (deviceCapabilitiesInfo.hasNFC) {
                true -> ManualTestResult.COMING_SOON
                else -> ManualTestResult.NOT_APPLY
            }

        val frontCameraTest =
            when (deviceCapabilitiesInfo.hasFrontCamera) {
                true -> manualTestsInfo.frontCamera
                else -> ManualTestResult.NOT_APPLY
            }

        val backCameraTest =
            when (deviceCapabilitiesInfo.hasBackCamera) {
                true -> manualTestsInfo.backCamera
                else -> ManualTestResult.NOT_APPLY
            }


        // Every gated value must appear here to be counted; the order has no effect on the totals.
        val manualTests = listOf(
            vibratorTest,
            speakerTest,
            lcdTest,
            wirelessCharging,
            touchscreen,
            ledFlash,
            micTest,
            nfcTest,
            frontCameraTest,
            backCameraTest
        )

        // Uses the same counting rule as the other test methods: NOT_APPLY and COMING_SOON are
        // left out of totalTest, and only PASS adds to totalSuccess.
        return ManualTestsPresentation(
            totalTest = manualTests.filter {
                it != ManualTestResult.NOT_APPLY &&
                        it != ManualTestResult.COMING_SOON
            }.size,
            totalSuccess = manualTests
                .filter {
                    it == ManualTestResult.PASS
                }.size,
            vibrator = vibratorTest,
            speaker = speakerTest,
            lcd = lcdTest,
            wirelessCharging = wirelessCharging,
            touchscreen = touchscreen,
            ledFlash = ledFlash,
            mic = micTest,
            nfc = nfcTest,
            frontCamera = frontCameraTest,
            backCamera = backCameraTest
        )
    }

    /**
     * Converts a raw reading in tenths of a degree Celsius to Celsius, rounded to two decimals by
     * formatting and then parsing back. A null receiver returns null.
     */
    private fun Int?.convertToCelsiusDegrees(): Float? {
        var temperature: Float? = null
        // For example, 325 becomes 32.5, which the two-decimal format turns into "32.50" before it
        // is parsed back to 32.5.
        this?.let { celsiusDegrees ->
            val temperatureCelsius = celsiusDegrees.toFloat() / 10
            // If format throws, or toFloat cannot parse its text, the exception is swallowed and
            // the result stays null. A null from format also leaves the result null through the
            // safe call.
            try {
                temperature = format("%.2f", temperatureCelsius)?.toFloat()
            } catch (error: Throwable) {
                // no - op
            }
        }
        return temperature
    }

    /**
     * Follows the same steps as the Celsius conversion, applying C × 1.8 + 32 after dividing by
     * ten. For example, 325 gives 32.5 × 1.8 + 32 = 90.5, which is formatted as "90.50" and parsed
     * back to 90.5.
     */
    private fun Int?.convertToFahrenheitDegrees(): Float? {
        var temperature: Float? = null
        this?.let { celsiusDegrees ->
            val temperatureFahrenheit = (celsiusDegrees.toFloat() / 10) * 1.8F + 32
            // Failures are swallowed as in the Celsius version, so a formatting or parsing error
            // yields null instead of reaching the caller.
            try {
                temperature = format("%.2f", temperatureFahrenheit)?.toFloat()
            } catch (error: Throwable) {
                // no - op
            }
        }
        return temperature
    }
}
