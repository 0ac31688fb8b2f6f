/*
 * Turns the raw iOS readings of one device into display-ready presentation objects, one mapper per
 * section: basic info, battery, status, account locks, parts verification, and internal, external
 * and manual tests. Each mapper reads its raw section together with the capability flags. Text
 * fields use "-" when a value is missing, "N/A" when the capabilities rule the field out, and
 * localized labels otherwise. Test sections keep their enum results, swap in NOT_APPLY for
 * hardware the device lacks, and count the applicable and passing tests. getTestByRawData gathers
 * the raw sections, runs every mapper and bundles the results into one DeviceAutomaticTest; the
 * mappers keep no state of their own between calls, so their order does not matter.
 */
package com.ralrovio.checkin.presentation.device

import com.adcentral.localization.MR
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.repository.device.format
import com.ralrovio.iosdevicetester.AccountLocksInfoPresentation
import com.ralrovio.iosdevicetester.ActivationState
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.BatteryInfoPresentation
import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceOptionsInfo
import com.ralrovio.iosdevicetester.DevicePartsVerificationInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.IOsMode
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.IosPartVerificationResult
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.ManualTestsPresentation
import com.ralrovio.iosdevicetester.PartsVerificationInfoPresentation
import com.ralrovio.iosdevicetester.SimStatus
import com.ralrovio.iosdevicetester.SimTrayStatus
import com.ralrovio.iosdevicetester.format

/**
 * Holds only mapping functions; every public mapper takes raw data and returns a new presentation
 * object without changing its inputs.
 */
class DeviceDataPresentation : BaseRepository() {
    /**
     * Converts raw basic info into strings. A null deviceBasicInfo gives "-" for every ungated
     * field. Telephony fields (bands, carrier, carrier lock, IMEI 1) read hasTelephony, and
     * second-slot fields read isDualSIM only, not hasTelephony. For both, a null capability object
     * or flag gives "N/A", the same as false.
     */
    fun basicInfoToPresentation(
        deviceBasicInfo: DeviceBasicInfo.IOS?,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS?,
    ): BasicInfoPresentation {
        val udid = deviceBasicInfo?.udid?.toString() ?: "-"
        val devicename = deviceBasicInfo?.deviceName?.toString() ?: "-"
        val modelName = deviceBasicInfo?.modelName?.toString() ?: "-"
        // `when` on a nullable Boolean: only an explicit true shows the bands, so a device whose
        // telephony flag is unknown is shown as "N/A" instead of "-".
        val bands = when (deviceCapabilitiesInfo?.hasTelephony) {
            true -> deviceBasicInfo?.bands?.toString() ?: "-"
            else -> "N/A"
        }
        // Underscores become spaces for display, e.g. "ROSE_GOLD" becomes "ROSE GOLD"; a missing
        // color stays "-".
        val enclosureColor = deviceBasicInfo?.enclosureColor?.toString()?.replace("_", " ") ?: "-"
        val osVersion = deviceBasicInfo?.osVersion?.toString() ?: "-"
        val variant = deviceBasicInfo?.variant?.toString() ?: "-"
        val mpn = deviceBasicInfo?.mpn?.toString() ?: "-"
        // The raw text "Coming Soon" is swapped for its localized form so it matches the app
        // language; any other date string passes through unchanged.
        val productionDate = when (val value = deviceBasicInfo?.productionDate?.toString()) {
            "Coming Soon" -> MR.strings.diagnostic_testing_coming_soon.localized()
            null -> "-"
            else -> value
        }
        val buildVersion = deviceBasicInfo?.buildVersion?.toString() ?: "-"
        val modelNumber = deviceBasicInfo?.modelNumber?.toString() ?: "-"
        val serialNumber = deviceBasicInfo?.serialNumber?.toString() ?: "-"
        // Underscores become slashes here, unlike the color above, e.g. "X_Y" is shown as "X/Y".
        val salesRegion = deviceBasicInfo?.salesRegion?.toString()?.replace("_", "/") ?: "-"
        // The number gets a " GB" suffix, e.g. 128 becomes "128 GB"; the same applies to available
        // memory below.
        val memory = deviceBasicInfo?.memory?.let { "$it GB" } ?: "-"
        val availableMemory = deviceBasicInfo?.availableMemory?.let { "$it GB" } ?: "-"
        val carrier = when (deviceCapabilitiesInfo?.hasTelephony) {
            true -> deviceBasicInfo?.carrier?.toString() ?: "-"
            else -> "N/A"
        }
        // Gated on isDualSIM alone, so a dual-SIM flag of true shows the second carrier even if
        // hasTelephony is false or null.
        val carrier2 = when (deviceCapabilitiesInfo?.isDualSIM) {
            true -> deviceBasicInfo?.carrier2?.toString() ?: "-"
            else -> "N/A"
        }
        // With telephony, a null lock status shows the "coming soon" label instead of "-", so an
        // unreported lock reads as pending rather than missing.
        val carrierLockStatus = when (deviceCapabilitiesInfo?.hasTelephony) {
            true -> when (deviceBasicInfo?.carrierLockStatus) {
                true -> MR.strings.diagnostic_testing_locked.localized()
                false -> MR.strings.diagnostic_testing_unlocked.localized()
                null -> MR.strings.diagnostic_testing_coming_soon.localized()
                else -> "-"
            }

            else -> "N/A"
        }
        // A missing second lock status also falls back to "coming soon"; when present, the raw
        // value is shown through toString rather than as a locked/unlocked label.
        val carrierLockStatus2 = when (deviceCapabilitiesInfo?.isDualSIM) {
            true -> deviceBasicInfo?.carrierLockStatus2?.toString() ?: MR.strings.diagnostic_testing_coming_soon.localized()
            else -> "N/A"
        }
        val imei1 = when (deviceCapabilitiesInfo?.hasTelephony) {
            true -> deviceBasicInfo?.imei?.toString() ?: "-"
            else -> "N/A"
        }
        val imei2 = when (deviceCapabilitiesInfo?.isDualSIM) {
            true -> deviceBasicInfo?.imei2?.toString() ?: "-"
            else -> "N/A"
        }
        // Brand is not gated on any capability, so it only falls back to "-" when absent.
        val brand = deviceBasicInfo?.brand?.toString() ?: "-"
        return BasicInfoPresentation(
            udid = udid,
            brand = brand,
            devicename = devicename,
            modelName = modelName,
            enclosureColor = enclosureColor,
            carrier = carrier,
            carrier2 = carrier2,
            carrierLockStatus = carrierLockStatus,
            carrierLockStatus2 = carrierLockStatus2,
            modelNumber = modelNumber,
            bands = bands,
            variant = variant,
            mpnNumber = mpn,
            salesRegion = salesRegion,
            osVersion = osVersion,
            buildVersion = buildVersion,
            memory = memory,
            availableMemory = availableMemory,
            productionDate = productionDate,
            imei1 = imei1,
            imei2 = imei2,
            serialNumber = serialNumber,
        )
    }

    /**
     * Maps the battery section. Every field is gated on hasBattery: a missing or false flag gives
     * "N/A" for all six fields, while a device with a battery but no reading gives "-".
     */
    fun batteryInfoToPresentation(
        deviceBatteryInfo: DeviceBatteryStatusInfo.IOS?,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS?,
    ): BatteryInfoPresentation {
        val batteryLevel = when (deviceCapabilitiesInfo?.hasBattery) {
            // Percent suffix with a space, e.g. 87 becomes "87 %"; battery health below uses the
            // same format.
            true -> deviceBatteryInfo?.batteryLevel?.let { "$it %" } ?: "-"
            else -> "N/A"
        }
        val chargeMode = when (deviceCapabilitiesInfo?.hasBattery) {
            // chargeMode is a nullable Boolean shown as localized true/false text and is handed to
            // the batteryCondition field of the presentation.
            true -> when (deviceBatteryInfo?.chargeMode) {
                true -> MR.strings.diagnostic_testing_true.localized()
                false -> MR.strings.diagnostic_testing_false.localized()
                null -> "-"
            }

            else -> "N/A"
        }
        val chargeTimes = when (deviceCapabilitiesInfo?.hasBattery) {
            true -> deviceBatteryInfo?.chargeTimes?.toString() ?: "-"
            else -> "N/A"
        }
        val temperatureCelsius = when (deviceCapabilitiesInfo?.hasBattery) {
            // The raw temperature is an integer in hundredths of a degree Celsius, e.g. 3150 is
            // shown as "31.5 ºC" after conversion.
            true -> deviceBatteryInfo?.temperature?.let { "${convertToCelsiusDegrees(it)} ºC" } ?: "-"
            else -> "N/A"
        }
        val temperatureFahrenheit = when (deviceCapabilitiesInfo?.hasBattery) {
            // Same raw value converted to Fahrenheit, e.g. 3150 becomes 31.5 × 1.8 + 32 = 88.7,
            // shown as "88.7 ºF".
            true -> deviceBatteryInfo?.temperature?.let { "${convertToFahrenheitDegrees(it)} ºF" } ?: "-"
            else -> "N/A"
        }
        val batteryHealth = when (deviceCapabilitiesInfo?.hasBattery) {
            true -> deviceBatteryInfo?.batteryHealth?.let { "$it %" } ?: "-"
            else -> "N/A"
        }
        return BatteryInfoPresentation(
            batteryLevel = batteryLevel,
            batteryCondition = chargeMode,
            chargeTimes = chargeTimes,
            temperatureC = temperatureCelsius,
            temperatureF = temperatureFahrenheit,
            health = batteryHealth,
        )
    }

    /**
     * Maps the status section. Unlike basicInfoToPresentation, the SIM fields tell a null
     * telephony flag ("-", unknown) apart from false ("N/A", not applicable).
     */
    fun deviceStatusToPresentation(
        deviceStatusInfo: DeviceStatusInfo.IOS?,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS?,
    ): DeviceStatusInfoPresentation {
        // Only NORMAL mode gets a label; every other mode and a missing status show "-".
        val deviceMode = when (deviceStatusInfo?.deviceMode) {
            IOsMode.NORMAL -> MR.strings.diagnostic_testing_normal.localized()
            else -> "-"
        }
        // Activated maps to "yes" and deactivated to "no"; any other state or a missing value
        // shows "-".
        val activationState = when (deviceStatusInfo?.activationState) {
            ActivationState.ACTIVATED -> MR.strings.diagnostic_testing_yes.localized()
            ActivationState.DEACTIVATED -> MR.strings.diagnostic_testing_no.localized()
            else -> "-"
        }
        // A tray counts as inserted whether or not it holds a SIM; only ABSENT shows the absent
        // label.
        val simTray = when (deviceCapabilitiesInfo?.hasTelephony) {
            true -> when (deviceStatusInfo?.simTray) {
                SimTrayStatus.INSERTED_WITH_SIM -> MR.strings.diagnostic_testing_inserted.localized()
                SimTrayStatus.INSERTED_WITHOUT_SIM -> MR.strings.diagnostic_testing_inserted.localized()
                SimTrayStatus.ABSENT -> MR.strings.diagnostic_testing_absent.localized()
                else -> "-"
            }

            false -> "N/A"
            else -> "-"
        }
        // READY and LOCKED SIMs both show "inserted", so the lock state of the SIM is not
        // displayed here.
        val simCard = when (deviceCapabilitiesInfo?.hasTelephony) {
            true -> when (deviceStatusInfo?.simCard) {
                SimStatus.INSERTED_READY -> MR.strings.diagnostic_testing_inserted.localized()
                SimStatus.INSERTED_LOCKED -> MR.strings.diagnostic_testing_inserted.localized()
                SimStatus.ABSENT -> MR.strings.diagnostic_testing_absent.localized()
                else -> "-"
            }

            false -> "N/A"
            else -> "-"
        }
        // The second slot only applies to dual SIM devices with telephony
        val simTray2 = when {
            deviceCapabilitiesInfo?.hasTelephony == true && deviceCapabilitiesInfo?.isDualSIM == true -> when (deviceStatusInfo?.simTray2) {
                SimTrayStatus.INSERTED_WITH_SIM -> MR.strings.diagnostic_testing_inserted.localized()
                SimTrayStatus.INSERTED_WITHOUT_SIM -> MR.strings.diagnostic_testing_inserted.localized()
                SimTrayStatus.ABSENT -> MR.strings.diagnostic_testing_absent.localized()
                else -> "-"
            }

            deviceCapabilitiesInfo?.hasTelephony == false || deviceCapabilitiesInfo?.isDualSIM == false -> "N/A"
            else -> "-"
        }
        // Same three-way rule as simTray2, applied to the second SIM card status.
        val simCard2 = when {
            deviceCapabilitiesInfo?.hasTelephony == true && deviceCapabilitiesInfo?.isDualSIM == true -> when (deviceStatusInfo?.simCard2) {
                SimStatus.INSERTED_READY -> MR.strings.diagnostic_testing_inserted.localized()
                SimStatus.INSERTED_LOCKED -> MR.strings.diagnostic_testing_inserted.localized()
                SimStatus.ABSENT -> MR.strings.diagnostic_testing_absent.localized()
                else -> "-"
            }

            deviceCapabilitiesInfo?.hasTelephony == false || deviceCapabilitiesInfo?.isDualSIM == false -> "N/A"
            else -> "-"
        }
        // A null dataWipe shows "-"; true and false map to localized yes/no.
        val dataWipe = when (deviceStatusInfo?.dataWipe) {
            true -> MR.strings.diagnostic_testing_yes.localized()
            false -> MR.strings.diagnostic_testing_no.localized()
            null -> "-"
        }
        // No IMEI check result is read from the device: a telephony device always shows "coming
        // soon", a non-telephony one "N/A" and an unknown flag "-".
        val imeiCheck1 = when (deviceCapabilitiesInfo?.hasTelephony) {
            true -> MR.strings.diagnostic_testing_coming_soon.localized()
            false -> "N/A"
            else -> "-"
        }
        // The second IMEI check follows the three-way rule used for simTray2 and likewise never
        // shows a real result.
        val imeiCheck2 = when {
            deviceCapabilitiesInfo?.hasTelephony == true && deviceCapabilitiesInfo?.isDualSIM == true -> MR.strings.diagnostic_testing_coming_soon.localized()
            deviceCapabilitiesInfo?.hasTelephony == false || deviceCapabilitiesInfo?.isDualSIM == false -> "N/A"
            else -> "-"
        }
        return DeviceStatusInfoPresentation(
            deviceMode = deviceMode,
            activationState = activationState,
            simTray = simTray,
            simCard = simCard,
            simTray2 = simTray2,
            simCard2 = simCard2,
            dataWipe = dataWipe,
            iemCheck = imeiCheck1,
            iemCheck2 = imeiCheck2,
        )
    }

    /**
     * Maps account locks to enabled/disabled labels. A null input object makes every field null,
     * so activationLock shows "coming soon" and the rest show "-".
     */
    fun accountLocksToPresentation(deviceAccountLocksInfo: DeviceAccountLocksInfo.IOS?): AccountLocksInfoPresentation {
        val activationLock = when (deviceAccountLocksInfo?.activationLock) {
            true -> MR.strings.diagnostic_testing_enabled.localized()
            false -> MR.strings.diagnostic_testing_disabled.localized()
            // Only activationLock treats a missing value as pending ("coming soon"); the other
            // lock flags show "-" when missing.
            null -> MR.strings.diagnostic_testing_coming_soon.localized()
        }
        val fmip = when (deviceAccountLocksInfo?.FMIP) {
            true -> MR.strings.diagnostic_testing_enabled.localized()
            false -> MR.strings.diagnostic_testing_disabled.localized()
            null -> "-"
        }
        val icloud = when (deviceAccountLocksInfo?.iCloud) {
            true -> MR.strings.diagnostic_testing_enabled.localized()
            false -> MR.strings.diagnostic_testing_disabled.localized()
            null -> "-"
        }
        val mdm = when (deviceAccountLocksInfo?.MDM) {
            true -> MR.strings.diagnostic_testing_enabled.localized()
            false -> MR.strings.diagnostic_testing_disabled.localized()
            null -> "-"
        }
        // profileInstalled is shown through toString, not as an enabled/disabled label.
        val profileInstalled = deviceAccountLocksInfo?.profileInstalled?.toString() ?: "-"
        val passcode = when (deviceAccountLocksInfo?.passcode) {
            true -> MR.strings.diagnostic_testing_enabled.localized()
            false -> MR.strings.diagnostic_testing_disabled.localized()
            null -> "-"
        }
        // The presentation takes iCloud before fmip; named arguments keep the mapping right
        // whatever the parameter order.
        return AccountLocksInfoPresentation(
            activationLock = activationLock,
            iCloud = icloud,
            fmip = fmip,
            mdm = mdm,
            profileInstalled = profileInstalled,
            passcode = passcode,
        )
    }

    /**
     * Gates each internal chip result on its capability flag, then counts the results. Bluetooth,
     * Wi-Fi and GPS pass through ungated. A null capability object makes every gated result
     * NOT_APPLY.
     */
    fun internalDiagnosticTestsToPresentation(
        deviceInternalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.IOS,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS?,
    ): InternalDiagnosticTestsPresentation {
        val bluetoothIC = deviceInternalDiagnosticTestsInfo.bluetoothIC
        val wifiIC = deviceInternalDiagnosticTestsInfo.wifiIC
        val gpsIC = deviceInternalDiagnosticTestsInfo.gpsIC
        // `== true` turns a null flag or null capabilities into false, so an unknown camera is
        // treated as absent and marked NOT_APPLY.
        val frontCameraIC = when (deviceCapabilitiesInfo?.hasFrontCamera == true) {
            true -> deviceInternalDiagnosticTestsInfo.frontCameraIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        val backCameraIC = when (deviceCapabilitiesInfo?.hasBackCamera == true) {
            true -> deviceInternalDiagnosticTestsInfo.backCameraIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        val accelGyroIC = when (deviceCapabilitiesInfo?.hasAccelGyro == true) {
            true -> deviceInternalDiagnosticTestsInfo.accelGyroIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        // Needs both a battery and the hasTristar flag; if either is false or unknown, the result
        // is NOT_APPLY.
        val tristarIC = when ((deviceCapabilitiesInfo?.hasBattery == true) && (deviceCapabilitiesInfo?.hasTristar == true)) {
            true -> deviceInternalDiagnosticTestsInfo.tristarIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        val ambientLightIC = when (deviceCapabilitiesInfo?.hasAmbientLightSensor == true) {
            true -> deviceInternalDiagnosticTestsInfo.ambientLightIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        // The biometrics chip result is gated on the Touch ID flag.
        val biometricsIC = when (deviceCapabilitiesInfo?.hasTouchID == true) {
            true -> deviceInternalDiagnosticTestsInfo.biometricsIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        val multiTouchIC = when (deviceCapabilitiesInfo?.has3DTouch == true) {
            true -> deviceInternalDiagnosticTestsInfo.multiTouchIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        val nfcIC = when (deviceCapabilitiesInfo?.hasNFC == true) {
            true -> deviceInternalDiagnosticTestsInfo.nfcIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        val frontIRCameraIC = when (deviceCapabilitiesInfo?.hasFrontIRCamera == true) {
            true -> deviceInternalDiagnosticTestsInfo.frontIRCameraIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        val frontIRProjectorIC = when (deviceCapabilitiesInfo?.hasFrontIRProjector == true) {
            true -> deviceInternalDiagnosticTestsInfo.frontIRProjectorIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        val telephotoCameraIC = when (deviceCapabilitiesInfo?.hasTelephotoCamera == true) {
            true -> deviceInternalDiagnosticTestsInfo.telephotoCameraIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        // The ultraWide raw field feeds the superWideCameraIC value passed to the presentation.
        val superWideCameraIC = when (deviceCapabilitiesInfo?.hasUltraWideCamera == true) {
            true -> deviceInternalDiagnosticTestsInfo.ultraWideCameraIC
            else -> InternalDiagnosticTestResult.NOT_APPLY
        }
        // The counting list holds 13 results; biometricsIC and gpsIC are passed to the
        // presentation below but are not part of either count.
        val internalDiagnosticInfoTotal = listOf(
            bluetoothIC,
            wifiIC,
            nfcIC,
            accelGyroIC,
            tristarIC,
            ambientLightIC,
            multiTouchIC,
            frontCameraIC,
            backCameraIC,
            telephotoCameraIC,
            superWideCameraIC,
            frontIRProjectorIC,
            frontIRCameraIC,
        )
        // Counts the results that apply, e.g. 3 NOT_APPLY results out of the 13 leave 10; only
        // NOT_APPLY is excluded here.
        val size = internalDiagnosticInfoTotal.filter {
            it != InternalDiagnosticTestResult.NOT_APPLY
        }.size
        // Counts exact PASS values, so with 10 applicable results of which 8 pass the presentation
        // gets 10 and 8.
        val totalSuccess = internalDiagnosticInfoTotal.filter {
            it == InternalDiagnosticTestResult.PASS
        }.size
        // Positional arguments: the two counts come first, then the results in the presentation's
        // parameter order, which differs from the counting list.
        return InternalDiagnosticTestsPresentation(
            size,
            totalSuccess,
            bluetoothIC,
            wifiIC,
            frontCameraIC,
            backCameraIC,
            accelGyroIC,
            tristarIC,
            ambientLightIC,
            biometricsIC,
            multiTouchIC,
            nfcIC,
            frontIRCameraIC,
            frontIRProjectorIC,
            telephotoCameraIC,
            superWideCameraIC,
            gpsIC,
        )
    }

    /**
     * Gates each external test on its capability flag and counts the results. Here the
     * capabilities parameter is non-null, but each flag is still compared with `== true`, so a
     * null flag counts as absent.
     */
    fun externalDiagnosticTestsToPresentation(
        deviceExternalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.IOS,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS,
    ): ExternalDiagnosticTestsPresentation {
        // Power button and GPS are not gated and are always passed through and counted as read.
        val powerButton = deviceExternalDiagnosticTestsInfo.powerButton
        val gps = deviceExternalDiagnosticTestsInfo.gps
        val touchscreen = when (deviceCapabilitiesInfo.hasScreen == true) {
            true -> deviceExternalDiagnosticTestsInfo.touchscreen
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        // A device with a microphone never shows a measured mic result here, only COMING_SOON; the
        // hall-effect and accelerometer entries below follow the same pattern.
        val mic = when (deviceCapabilitiesInfo.hasMic == true) {
            true -> ExternalDiagnosticTestResult.COMING_SOON
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        // Ringer on and off share the hasRingerSwitch flag, so both apply or neither does.
        val ringerOn = when (deviceCapabilitiesInfo.hasRingerSwitch == true) {
            true -> deviceExternalDiagnosticTestsInfo.ringerOn
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val ringerOff = when (deviceCapabilitiesInfo.hasRingerSwitch == true) {
            true -> deviceExternalDiagnosticTestsInfo.ringerOff
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val actionButton = when (deviceCapabilitiesInfo.hasActionButton == true) {
            true -> deviceExternalDiagnosticTestsInfo.actionButton
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val captureButton = when (deviceCapabilitiesInfo.hasCaptureButton == true) {
            true -> deviceExternalDiagnosticTestsInfo.captureButton
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val homeButton = when (deviceCapabilitiesInfo.hasHomeButton == true) {
            true -> deviceExternalDiagnosticTestsInfo.homeButton
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val audioJack = when (deviceCapabilitiesInfo.hasAudioJack == true) {
            true -> deviceExternalDiagnosticTestsInfo.audioJack
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val touchId = when (deviceCapabilitiesInfo.hasTouchID == true) {
            true -> deviceExternalDiagnosticTestsInfo.touchId
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val faceId = when (deviceCapabilitiesInfo.hasFaceID == true) {
            true -> deviceExternalDiagnosticTestsInfo.faceId
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val proximity = when (deviceCapabilitiesInfo.hasProximitySensor == true) {
            true -> deviceExternalDiagnosticTestsInfo.proximity
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val hallEffect = when (deviceCapabilitiesInfo.hasMagneticSensor == true) {
            true -> ExternalDiagnosticTestResult.COMING_SOON
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        // Volume up and down share hasVolumeButtons and are gated together.
        val volumeUp = when (deviceCapabilitiesInfo.hasVolumeButtons == true) {
            true -> deviceExternalDiagnosticTestsInfo.volumeUp
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val volumeDown = when (deviceCapabilitiesInfo.hasVolumeButtons == true) {
            true -> deviceExternalDiagnosticTestsInfo.volumeDown
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }
        val accelGyro = when (deviceCapabilitiesInfo.hasAccelGyro == true) {
            true -> ExternalDiagnosticTestResult.COMING_SOON
            else -> ExternalDiagnosticTestResult.NOT_APPLY
        }

        // The counting list holds all 17 external results, including the ones that can only be
        // COMING_SOON or NOT_APPLY.
        val externalDiagnosticInfoTotal = listOf(
            ringerOn,
            ringerOff,
            actionButton,
            captureButton,
            volumeUp,
            volumeDown,
            homeButton,
            powerButton,
            touchscreen,
            proximity,
            audioJack,
            faceId,
            touchId,
            mic,
            accelGyro,
            hallEffect,
            gps,
        )
        // Unlike the internal count, COMING_SOON is excluded as well, so mic, accelGyro and
        // hallEffect never add to size; e.g. 17 results with 5 NOT_APPLY and 3 COMING_SOON give a
        // size of 9.
        val size = externalDiagnosticInfoTotal.filter {
            it != ExternalDiagnosticTestResult.NOT_APPLY && it != ExternalDiagnosticTestResult.COMING_SOON
        }.size
        // Only PASS counts toward success, so success is at most size as long as PASS is neither
        // NOT_APPLY nor COMING_SOON.
        val totalSuccess = externalDiagnosticInfoTotal.filter {
            it == ExternalDiagnosticTestResult.PASS
        }.size

        // The first 16 arguments are positional and rely on the presentation's parameter order;
        // the last three are named.
        return ExternalDiagnosticTestsPresentation(
            size,
            totalSuccess,
            volumeUp,
            volumeDown,
            powerButton,
            touchscreen,
            proximity,
            audioJack,
            mic,
            accelGyro,
            ringerOn,
            ringerOff,
            actionButton,
            captureButton,
            homeButton,
            faceId,
            touchId = touchId,
            hallEffect = hallEffect,
            gps = gps,
        )
    }

    /**
     * Gates the manual test results on their capability flags and counts applicable and passing
     * ones, using the same exclusion rule as the external tests.
     */
    fun manualTestsToPresentation(
        manualTestsInfo: DeviceManualDiagnosticsInfo.IOS,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS,
    ): ManualTestsPresentation {
        val vibrator = when (deviceCapabilitiesInfo.hasVibrator == true) {
            true -> manualTestsInfo.vibrator
            else -> ManualTestResult.NOT_APPLY
        }
        val speaker = when (deviceCapabilitiesInfo.hasSpeaker == true) {
            true -> manualTestsInfo.speaker
            else -> ManualTestResult.NOT_APPLY
        }
        // LCD, touchscreen and LED flash all depend on hasScreen, so a device without a screen
        // marks all three NOT_APPLY.
        val lcd = when (deviceCapabilitiesInfo.hasScreen == true) {
            true -> manualTestsInfo.lcd
            else -> ManualTestResult.NOT_APPLY
        }
        val wirelessCharging = when (deviceCapabilitiesInfo.hasWirelessCharge == true) {
            true -> manualTestsInfo.wirelessCharging
            else -> ManualTestResult.NOT_APPLY
        }
        val touchscreen = when (deviceCapabilitiesInfo.hasScreen == true) {
            true -> manualTestsInfo.touchscreen
            else -> ManualTestResult.NOT_APPLY
        }
        // LED flash is gated on hasScreen and never carries a measured result: it is COMING_SOON
        // with a screen and NOT_APPLY without one, so it is never counted.
        val ledFlash = when (deviceCapabilitiesInfo.hasScreen == true) {
            true -> ManualTestResult.COMING_SOON
            else -> ManualTestResult.NOT_APPLY
        }
        val mic = when (deviceCapabilitiesInfo.hasMic == true) {
            true -> manualTestsInfo.mic
            else -> ManualTestResult.NOT_APPLY
        }
        val manualTestsInfoTotal = listOf(
            vibrator,
            speaker,
            lcd,
            wirelessCharging,
            touchscreen,
            ledFlash,
            mic,
        )
        // Skips NOT_APPLY and COMING_SOON, e.g. vibrator, speaker and mic applicable with the rest
        // not applicable or pending gives a size of 3.
        val size = manualTestsInfoTotal.filter {
            it != ManualTestResult.NOT_APPLY && it != ManualTestResult.COMING_SOON
        }.size
        // PASS results among the seven; passed positionally as the second count.
        val total = manualTestsInfoTotal.filter {
            it == ManualTestResult.PASS
        }.size

        return ManualTestsPresentation(
            size,
            total,
            vibrator,
            speaker,
            lcd,
            wirelessCharging,
            touchscreen,
            ledFlash,
            mic,
        )
    }

    /**
     * Maps parts verification per part. A part the device lacks, or any part when the capabilities
     * are null, is NOT_APPLY. The raw result is used only when osNotSupported is exactly false;
     * true or null takes the fallback branch.
     */
    fun partsVerificationToPresentation(
        devicePartsVerificationInfo: DevicePartsVerificationInfo,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS?,
    ): PartsVerificationInfoPresentation {
        // osNotSupported is nullable, so the inner `when` sends both true and null to the else
        // branch, not only true.
        val notSupported = deviceCapabilitiesInfo?.osNotSupported
        // On an unsupported OS, a DAMAGED camera result is still shown, and every other camera
        // result becomes COMING_SOON.
        val frontCamera = when (deviceCapabilitiesInfo?.hasFrontCamera == true) {
            true -> when (notSupported) {
                false -> devicePartsVerificationInfo.frontCamera
                else -> when (devicePartsVerificationInfo.frontCamera) {
                    IosPartVerificationResult.DAMAGED -> IosPartVerificationResult.DAMAGED
                    else -> IosPartVerificationResult.COMING_SOON
                }
            }

            else -> IosPartVerificationResult.NOT_APPLY
        }
        val backCamera = when (deviceCapabilitiesInfo?.hasBackCamera == true) {
            true -> when (notSupported) {
                false -> devicePartsVerificationInfo.backCamera
                else -> when (devicePartsVerificationInfo.backCamera) {
                    IosPartVerificationResult.DAMAGED -> IosPartVerificationResult.DAMAGED
                    else -> IosPartVerificationResult.COMING_SOON
                }
            }

            else -> IosPartVerificationResult.NOT_APPLY
        }
        // On an unsupported OS the raw battery result is kept whenever it is present; only a null
        // result becomes COMING_SOON.
        val battery = when (deviceCapabilitiesInfo?.hasBattery == true) {
            true -> when (notSupported) {
                false -> devicePartsVerificationInfo.battery
                else -> devicePartsVerificationInfo.battery ?: IosPartVerificationResult.COMING_SOON
            }

            else -> IosPartVerificationResult.NOT_APPLY
        }
        // Screen has no DAMAGED exception: on an unsupported OS it is always COMING_SOON.
        val screen = when (deviceCapabilitiesInfo?.hasScreen == true) {
            true -> when (notSupported) {
                false -> devicePartsVerificationInfo.screen
                else -> IosPartVerificationResult.COMING_SOON
            }

            else -> IosPartVerificationResult.NOT_APPLY
        }
        // `when` on the nullable flag itself; a null or false hasTouchID takes else, the same
        // outcome as the `== true` checks above.
        val fingerPrint = when (deviceCapabilitiesInfo?.hasTouchID) {
            true -> when (notSupported) {
                false -> devicePartsVerificationInfo.fingerPrint
                else -> IosPartVerificationResult.COMING_SOON
            }

            else -> IosPartVerificationResult.NOT_APPLY
        }
        // Serial numbers are copied unchanged and are not gated by capabilities or OS support,
        // even when the matching result is NOT_APPLY.
        return PartsVerificationInfoPresentation(
            fingerPrint,
            devicePartsVerificationInfo.fingerPrintFactorySerialNumber,
            devicePartsVerificationInfo.fingerPrintSerialNumber,
            frontCamera,
            devicePartsVerificationInfo.frontCameraFactorySerialNumber,
            devicePartsVerificationInfo.frontCameraSerialNumber,
            backCamera,
            devicePartsVerificationInfo.backCameraFactorySerialNumber,
            devicePartsVerificationInfo.backCameraSerialNumber,
            battery,
            devicePartsVerificationInfo.batteryFactorySerialNumber,
            devicePartsVerificationInfo.batterySerialNumber,
            screen,
            devicePartsVerificationInfo.screenFactorySerialNumber,
            devicePartsVerificationInfo.screenSerialNumber,
        )
    }

    /**
     * Divides hundredths by 100 and rounds to two decimals by formatting with "%.2f" and parsing
     * back, e.g. 3157 gives "31.57" and then 31.57f; a null input returns null.
     */
    private fun convertToCelsiusDegrees(value: Int?, ): Float? {
        if (value == null) return null
        val temperature = value.toFloat() / 100
        // If formatting gives text that toFloat cannot parse, the exception is caught and the
        // result is null.
        return try {
            format("%.2f", temperature)?.toFloat()
        } catch (error: Throwable) {
            null
        }
    }

    private fun convertToFahrenheitDegrees(value: Int?, ): Float? {
        if (value == null) return null
        // Applies F = C × 1.8 + 32 to the hundredths value, e.g. 2500 gives 25.0 × 1.8 + 32 =
        // 77.0, then rounds to two decimals the same way as the Celsius version.
        val temperature = value.toFloat() / 100 * 1.8F + 32
        return try {
            format("%.2f", temperature)?.toFloat()
        } catch (error: Throwable) {
            null
        }
    }

    /**
     * Builds the full test report. Most sections come from deviceTest, but the external and manual
     * test data come from the parameters. All mappers share the same capabilities value, so their
     * gating stays consistent across sections.
     */
    fun getTestByRawData(
        deviceTest: DeviceTestDataRepository,
        externalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.IOS,
        manualTestsInfo: DeviceManualDiagnosticsInfo.IOS,
    ): DeviceAutomaticTest {
        val basicInfo = deviceTest.deviceBasicInfo
        val deviceStatusInfo = deviceTest.deviceStatusInfo
        val deviceBatteryStatusInfo = deviceTest.deviceBatteryStatusInfo
        val deviceAccountLock = deviceTest.deviceAccountLockInfo
        val devicePartsVerification = deviceTest.devicePartsVerificationInfo
        val deviceInternalDiagnostic = deviceTest.deviceInternalDiagnosticInfo
        val deviceOptionsInfo = deviceTest.deviceOptionsInfo
        val capabilitiesInfo = deviceTest.deviceCapabilitiesInfo

        // The mapping runs on a new instance rather than on the receiver; since the mappers keep
        // no state, the result is the same either way.
        val deviceDataPresentation = DeviceDataPresentation()
        val basicInfoPresentation = deviceDataPresentation.basicInfoToPresentation(
            deviceBasicInfo = basicInfo,
            deviceCapabilitiesInfo = capabilitiesInfo,
        )
        val deviceStatusInfoPresentation = deviceDataPresentation.deviceStatusToPresentation(
            deviceStatusInfo = deviceStatusInfo,
            deviceCapabilitiesInfo = capabilitiesInfo,
        )
        val batteryStatusInfoPresentation = deviceDataPresentation.batteryInfoToPresentation(
            deviceBatteryInfo = deviceBatteryStatusInfo,
            deviceCapabilitiesInfo = capabilitiesInfo,
        )
        val deviceAccountLocksInfoPresentation = deviceDataPresentation.accountLocksToPresentation(
            deviceAccountLocksInfo = deviceAccountLock,
        )
        val devicePartsVerificationInfoPresentation = deviceDataPresentation.partsVerificationToPresentation(
            devicePartsVerificationInfo = devicePartsVerification,
            deviceCapabilitiesInfo = capabilitiesInfo,
        )
        val deviceInternalDiagnosticInfoPresentation = deviceDataPresentation.internalDiagnosticTestsToPresentation(
            deviceInternalDiagnosticTestsInfo = deviceInternalDiagnostic,
            deviceCapabilitiesInfo = capabilitiesInfo,
        )
        val deviceExternalDiagnosticInfoPresentation = deviceDataPresentation.externalDiagnosticTestsToPresentation(
            deviceExternalDiagnosticTestsInfo = externalDiagnosticTestsInfo,
            deviceCapabilitiesInfo = capabilitiesInfo,
        )
        val deviceManualTestInfoPresentation = deviceDataPresentation.manualTestsToPresentation(
            manualTestsInfo = manualTestsInfo,
            deviceCapabilitiesInfo = capabilitiesInfo,
        )
        // Options are copied field by field into a new DeviceOptionsInfo with no gating or text
        // conversion.
        val deviceOptionsInfoPresentation = DeviceOptionsInfo(
            isActivated = deviceOptionsInfo.isActivated,
            isAssistiveTouchEnabled = deviceOptionsInfo.isAssistiveTouchEnabled,
            isLanguageEnglish = deviceOptionsInfo.isLanguageEnglish,
            isLanguageSpanish = deviceOptionsInfo.isLanguageSpanish,
        )

        // Bundles the nine section results; the order of the mapper calls above does not affect
        // the result.
        return DeviceAutomaticTest(
            deviceInfo = basicInfoPresentation,
            deviceStatus = deviceStatusInfoPresentation,
            batteryInfo = batteryStatusInfoPresentation,
            accountLock = deviceAccountLocksInfoPresentation,
            partsVerification = devicePartsVerificationInfoPresentation,
            internalDiagnostic = deviceInternalDiagnosticInfoPresentation,
            externalDiagnostic = deviceExternalDiagnosticInfoPresentation,
            deviceOptions = deviceOptionsInfoPresentation,
            manualTests = deviceManualTestInfoPresentation,
        )
    }
}
