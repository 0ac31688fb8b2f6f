// Stand-in for the outside library com.ralrovio.iosdevicetester (a phone-testing library; the real phone is not here): what a phone reports.
package com.ralrovio.iosdevicetester

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** Sums up results: null when nothing was measured, false when any is DAMAGED, true otherwise. */
private fun <T> verdict(results: List<T?>, damaged: T): Boolean? =
    results.filterNotNull().takeIf { it.isNotEmpty() }?.none { it == damaged }

/** The results whose gate is true. */
private fun <T> gated(vararg pairs: Pair<Boolean?, T?>): List<T?> = pairs.filter { it.first == true }.map { it.second }

@Serializable
sealed class DeviceBasicInfo {
    abstract val udid: String?
    abstract val modelName: String
    abstract val imei: String?
    abstract val serialNumber: String?
    abstract val carrierLockStatus: Boolean?
    abstract val carrierLockStatus2: Boolean?

    @Serializable
    data class IOS(
        override val udid: String? = null,
        val brand: String? = null,
        val deviceName: String? = null,
        override val modelName: String = "",
        val memory: String? = null,
        val carrier: String? = null,
        override val carrierLockStatus: Boolean? = null,
        override val carrierLockStatus2: Boolean? = null,
        val carrier2: String? = null,
        val modelNumber: String? = null,
        val variant: String? = null,
        val mpn: String? = null,
        val buildVersion: String? = null,
        val totalMemory: Double? = null,
        val availableMemory: Double? = null,
        val productionDate: String? = null,
        override val imei: String? = null,
        val imei2: String? = null,
        override val serialNumber: String? = null,
        val carrierLockStatusFromApi: String? = null,
        val color: IosColor? = null,
        val bands: IosActiveWirelessTechnology? = null,
        val enclosureColor: IosEnclosureColor? = null,
        val salesRegion: IosRegionCode? = null,
        val osVersion: String? = null,
    ) : DeviceBasicInfo()

    @Serializable
    data class Android(
        override val udid: String? = null,
        val brand: String? = null,
        val deviceName: String? = null,
        override val modelName: String = "",
        val memory: String? = null,
        val carrier: String? = null,
        override val carrierLockStatus: Boolean? = null,
        override val carrierLockStatus2: Boolean? = null,
        val carrier2: String? = null,
        val modelNumber: String? = null,
        val variant: String? = null,
        val mpn: String? = null,
        val buildVersion: String? = null,
        val totalMemory: Double? = null,
        val availableMemory: Double? = null,
        val productionDate: String? = null,
        override val imei: String? = null,
        val imei2: String? = null,
        override val serialNumber: String? = null,
        val carrierLockStatusFromApi: String? = null,
        val color: String? = null,
        val bands: AndroidActiveWirelessTechnology? = null,
        val bands2: AndroidActiveWirelessTechnology? = null,
        val salesRegion: RegionCode? = null,
        val osVersion: Int? = null,
    ) : DeviceBasicInfo()
}

@Serializable
sealed class DeviceStatusInfo {
    abstract val activationState: ActivationState?
    abstract val simTray: SimTrayStatus?
    abstract val simCard: SimStatus?
    abstract val simTray2: SimTrayStatus?
    abstract val simCard2: SimStatus?
    abstract val dataWipe: Boolean?
    abstract val rooted: Boolean?

    @Serializable
    data class IOS(
        val deviceMode: IOsMode? = null,
        override val activationState: ActivationState? = null,
        override val simTray: SimTrayStatus? = null,
        override val simCard: SimStatus? = null,
        override val simTray2: SimTrayStatus? = null,
        override val simCard2: SimStatus? = null,
        override val dataWipe: Boolean? = null,
        override val rooted: Boolean? = null,
    ) : DeviceStatusInfo()

    @Serializable
    data class Android(
        val deviceMode: AndroidMode? = null,
        override val activationState: ActivationState? = null,
        override val simTray: SimTrayStatus? = null,
        override val simCard: SimStatus? = null,
        override val simTray2: SimTrayStatus? = null,
        override val simCard2: SimStatus? = null,
        override val dataWipe: Boolean? = null,
        override val rooted: Boolean? = null,
    ) : DeviceStatusInfo()
}

/** Temperatures are in hundredths (iOS) or tenths (Android) of a degree Celsius, as the phones report them. */
@Serializable
sealed class DeviceBatteryStatusInfo {
    abstract val temperature: Int?
    abstract val batteryLevel: Int?
    abstract val chargeTimes: Int?
    abstract val lastUpdated: String?

    @Serializable
    data class IOS(
        override val temperature: Int? = null,
        override val batteryLevel: Int? = null,
        override val chargeTimes: Int? = null,
        override val lastUpdated: String? = null,
        val chargeMode: Boolean? = null,
        val batteryHealth: Int? = null,
    ) : DeviceBatteryStatusInfo() {
        /** Healthy when the maximum capacity is at least 70 %; null when unknown. */
        val status: Boolean? get() = batteryHealth?.let { it >= 70 }
    }

    @Serializable
    data class Android(
        override val temperature: Int? = null,
        override val batteryLevel: Int? = null,
        override val chargeTimes: Int? = null,
        override val lastUpdated: String? = null,
        val status: AndroidChargeStatus? = null,
        val health: AndroidBatteryHealth? = null,
    ) : DeviceBatteryStatusInfo()
}

@Serializable
sealed class DeviceCapabilitiesInfo {
    abstract val hasTelephony: Boolean?
    abstract val hasVolumeButtons: Boolean?
    abstract val hasAmbientLightSensor: Boolean?
    abstract val hasVibrator: Boolean?
    abstract val hasMic: Boolean?
    abstract val hasWirelessCharge: Boolean?
    abstract val hasLEDFlash: Boolean?
    abstract val hasBattery: Boolean?
    abstract val hasAccelGyro: Boolean?
    abstract val hasProximitySensor: Boolean?
    abstract val hasNFC: Boolean?
    abstract val has3DTouch: Boolean?
    abstract val hasFrontCamera: Boolean?
    abstract val hasBackCamera: Boolean?
    abstract val hasScreen: Boolean?
    abstract val hasSpeaker: Boolean?
    abstract val hasAudioJack: Boolean?
    abstract val isDualSIM: Boolean?
    abstract val deviceType: DeviceType?

    @Serializable
    data class IOS(
        override val hasTelephony: Boolean? = null,
        override val hasVolumeButtons: Boolean? = null,
        override val hasAmbientLightSensor: Boolean? = null,
        override val hasVibrator: Boolean? = null,
        override val hasMic: Boolean? = null,
        override val hasWirelessCharge: Boolean? = null,
        override val hasLEDFlash: Boolean? = null,
        override val hasBattery: Boolean? = null,
        override val hasAccelGyro: Boolean? = null,
        override val hasProximitySensor: Boolean? = null,
        override val hasNFC: Boolean? = null,
        override val has3DTouch: Boolean? = null,
        override val hasFrontCamera: Boolean? = null,
        override val hasBackCamera: Boolean? = null,
        override val hasScreen: Boolean? = null,
        override val hasSpeaker: Boolean? = null,
        override val hasAudioJack: Boolean? = null,
        override val isDualSIM: Boolean? = null,
        override val deviceType: DeviceType? = null,
        val hasTouchID: Boolean? = null,
        val hasFaceID: Boolean? = null,
        val hasRingerSwitch: Boolean? = null,
        val hasActionButton: Boolean? = null,
        val hasCaptureButton: Boolean? = null,
        val hasMagneticSensor: Boolean? = null,
        val hasTristar: Boolean? = null,
        val hasFrontIRCamera: Boolean? = null,
        val hasFrontIRProjector: Boolean? = null,
        val hasHomeButton: Boolean? = null,
        val hasTelephotoCamera: Boolean? = null,
        val hasUltraWideCamera: Boolean? = null,
        /** Physical buttons in the order the phone numbers them in button events. */
        val buttons: List<IosButtons>? = null,
        val osNotSupported: Boolean? = null,
        val sim1IsEmbedded: Boolean? = null,
        val sim2IsEmbedded: Boolean? = null,
    ) : DeviceCapabilitiesInfo()

    @Serializable
    data class Android(
        override val hasTelephony: Boolean? = null,
        override val hasVolumeButtons: Boolean? = null,
        override val hasAmbientLightSensor: Boolean? = null,
        override val hasVibrator: Boolean? = null,
        override val hasMic: Boolean? = null,
        override val hasWirelessCharge: Boolean? = null,
        override val hasLEDFlash: Boolean? = null,
        override val hasBattery: Boolean? = null,
        override val hasAccelGyro: Boolean? = null,
        override val hasProximitySensor: Boolean? = null,
        override val hasNFC: Boolean? = null,
        override val has3DTouch: Boolean? = null,
        override val hasFrontCamera: Boolean? = null,
        override val hasBackCamera: Boolean? = null,
        override val hasScreen: Boolean? = null,
        override val hasSpeaker: Boolean? = null,
        override val hasAudioJack: Boolean? = null,
        override val isDualSIM: Boolean? = null,
        override val deviceType: DeviceType? = null,
        val hasFingerprint: Boolean? = null,
        val hasFaceUnlock: Boolean? = null,
        val hasLateralButton: Boolean? = null,
        val hasPermissionMonitoring: Boolean? = null,
        val hasUsbDebugSecurity: Boolean? = null,
    ) : DeviceCapabilitiesInfo()
}

@Serializable
sealed class DeviceAccountLocksInfo {
    abstract val MDM: Boolean?
    abstract val profileInstalled: Boolean?
    abstract val passcode: Boolean?

    @Serializable
    data class IOS(
        val activationLock: Boolean? = null,
        val iCloud: Boolean? = null,
        val FMIP: Boolean? = null,
        override var MDM: Boolean? = null,
        override val profileInstalled: Boolean? = null,
        override val passcode: Boolean? = null,
        val passcodeRequireDeviceLocked: Boolean? = null,
        val deviceLockEventDetected: Boolean? = null,
        val dateOfTest: String? = null,
        /** Second spelling of [MDM] some callers use; a value given here wins, then both read the same. */
        @Transient var mdm: Boolean? = null,
    ) : DeviceAccountLocksInfo() {
        init {
            mdm?.let { MDM = it }
            mdm = MDM
        }

        /** True when any lock is on, false when all read locks are off, null when none was read. */
        val status: Boolean?
            get() = listOfNotNull(activationLock, iCloud, FMIP, MDM, passcode).takeIf { it.isNotEmpty() }?.any { it }
    }

    @Serializable
    data class Android(
        override val profileInstalled: Boolean? = null,
        override val MDM: Boolean? = null,
        override val passcode: Boolean? = null,
        val google: Boolean? = null,
    ) : DeviceAccountLocksInfo() {
        /** True when a Google account, MDM or passcode lock is on. */
        val status: Boolean get() = google == true || MDM == true || passcode == true
    }
}

@Serializable
sealed class DeviceInternalDiagnosticsInfo {
    abstract val totalTest: Int?
    abstract val totalSucceededTests: Int?
    abstract val bluetoothIC: InternalDiagnosticTestResult?
    abstract val wifiIC: InternalDiagnosticTestResult?
    abstract val gpsIC: InternalDiagnosticTestResult?

    @Serializable
    data class IOS(
        override val totalTest: Int? = null,
        override val totalSucceededTests: Int? = null,
        override val bluetoothIC: InternalDiagnosticTestResult? = null,
        override val wifiIC: InternalDiagnosticTestResult? = null,
        val frontCameraIC: InternalDiagnosticTestResult? = null,
        val backCameraIC: InternalDiagnosticTestResult? = null,
        val accelGyroIC: InternalDiagnosticTestResult? = null,
        val ambientLightIC: InternalDiagnosticTestResult? = null,
        override val gpsIC: InternalDiagnosticTestResult? = null,
        val multiTouchIC: InternalDiagnosticTestResult? = null,
        val nfcIC: InternalDiagnosticTestResult? = null,
        val biometricsIC: InternalDiagnosticTestResult? = null,
        val tristarIC: InternalDiagnosticTestResult? = null,
        val frontIRCameraIC: InternalDiagnosticTestResult? = null,
        val frontIRProjectorIC: InternalDiagnosticTestResult? = null,
        val telephotoCameraIC: InternalDiagnosticTestResult? = null,
        val ultraWideCameraIC: InternalDiagnosticTestResult? = null,
    ) : DeviceInternalDiagnosticsInfo() {
        /** Verdict over the chips this phone has. */
        fun getStatus(capabilities: DeviceCapabilitiesInfo.IOS): Boolean? = verdict(
            listOf(bluetoothIC, wifiIC) + gated(
                capabilities.hasFrontCamera to frontCameraIC, capabilities.hasBackCamera to backCameraIC,
                capabilities.hasAccelGyro to accelGyroIC, capabilities.hasAmbientLightSensor to ambientLightIC,
                capabilities.has3DTouch to multiTouchIC, capabilities.hasNFC to nfcIC, capabilities.hasTouchID to biometricsIC,
                capabilities.hasTristar to tristarIC, capabilities.hasFrontIRCamera to frontIRCameraIC,
                capabilities.hasFrontIRProjector to frontIRProjectorIC, capabilities.hasTelephotoCamera to telephotoCameraIC,
                capabilities.hasUltraWideCamera to ultraWideCameraIC,
            ),
            InternalDiagnosticTestResult.DAMAGED,
        )
    }

    @Serializable
    data class Android(
        override val totalTest: Int? = null,
        override val totalSucceededTests: Int? = null,
        override val bluetoothIC: InternalDiagnosticTestResult? = null,
        override val wifiIC: InternalDiagnosticTestResult? = null,
        val frontCameraIC: InternalDiagnosticTestResult? = null,
        val backCameraIC: InternalDiagnosticTestResult? = null,
        val accelGyroIC: InternalDiagnosticTestResult? = null,
        val ambientLightIC: InternalDiagnosticTestResult? = null,
        val multiTouchIC: InternalDiagnosticTestResult? = null,
        val nfcIC: InternalDiagnosticTestResult? = null,
        val biometricsIC: InternalDiagnosticTestResult? = null,
        override val gpsIC: InternalDiagnosticTestResult? = null,
    ) : DeviceInternalDiagnosticsInfo() {
        fun getStatus(capabilities: DeviceCapabilitiesInfo.Android): Boolean? = verdict(
            listOf(bluetoothIC, wifiIC, gpsIC) + gated(
                capabilities.hasFrontCamera to frontCameraIC, capabilities.hasBackCamera to backCameraIC,
                capabilities.hasAccelGyro to accelGyroIC, capabilities.hasAmbientLightSensor to ambientLightIC,
                capabilities.has3DTouch to multiTouchIC, capabilities.hasNFC to nfcIC,
                capabilities.hasFingerprint to biometricsIC,
            ),
            InternalDiagnosticTestResult.DAMAGED,
        )
    }
}

@Serializable
sealed class DeviceExternalDiagnosticsInfo {
    abstract val totalTest: Int?
    abstract val totalSucceededTests: Int?
    abstract val volumeUp: ExternalDiagnosticTestResult?
    abstract val volumeDown: ExternalDiagnosticTestResult?
    abstract val powerButton: ExternalDiagnosticTestResult?
    abstract val touchscreen: ExternalDiagnosticTestResult?
    abstract val proximity: ExternalDiagnosticTestResult?
    abstract val audioJack: ExternalDiagnosticTestResult?
    abstract val gps: ExternalDiagnosticTestResult?

    @Serializable
    data class IOS(
        override val totalTest: Int? = null,
        override val totalSucceededTests: Int? = null,
        override val volumeUp: ExternalDiagnosticTestResult? = null,
        override val volumeDown: ExternalDiagnosticTestResult? = null,
        override val powerButton: ExternalDiagnosticTestResult? = null,
        override val touchscreen: ExternalDiagnosticTestResult? = null,
        override val proximity: ExternalDiagnosticTestResult? = null,
        override val audioJack: ExternalDiagnosticTestResult? = null,
        override val gps: ExternalDiagnosticTestResult? = null,
        val homeButton: ExternalDiagnosticTestResult? = null,
        val ringerOn: ExternalDiagnosticTestResult? = null,
        val ringerOff: ExternalDiagnosticTestResult? = null,
        val actionButton: ExternalDiagnosticTestResult? = null,
        val captureButton: ExternalDiagnosticTestResult? = null,
        val faceId: ExternalDiagnosticTestResult? = null,
        var faceIdDescription: String? = null,
        val touchId: ExternalDiagnosticTestResult? = null,
        val mic: ExternalDiagnosticTestResult? = null,
        val accelGyro: ExternalDiagnosticTestResult? = null,
        val hallEffect: ExternalDiagnosticTestResult? = null,
        val buttonEvent: String? = null,
        val buttonValue: String? = null,
        val wirelessCharge: ExternalDiagnosticTestResult? = null,
        val other: ExternalDiagnosticTestResult? = null,
        val otherDescription: String? = null,
        val magsafeCharger: ExternalDiagnosticTestResult? = null,
        /** Last lock state seen (1 locked, 0 unlocked) and last display state (1 on, 0 off). */
        val deviceLock: Int? = null,
        val display: Int? = null,
        /** Write-only spelling of [faceIdDescription] some callers use in copy(); folded into it. */
        @Transient private var faceIdDesc: String? = null,
    ) : DeviceExternalDiagnosticsInfo() {
        init {
            faceIdDesc?.let { faceIdDescription = it; faceIdDesc = null }
        }

        val deviceLockValue: Int? get() = deviceLock
        val displayValue: Int? get() = display

        /** Verdict over the buttons and sensors tested; GPS counts only when [useGps]. */
        fun getStatus(useGps: Boolean): Boolean? = verdict(
            listOf(
                volumeUp, volumeDown, powerButton, touchscreen, proximity, audioJack, homeButton, ringerOn, ringerOff,
                actionButton, captureButton, faceId, touchId, mic, accelGyro, hallEffect, wirelessCharge, other,
            ) + (if (useGps) listOf(gps) else emptyList()),
            ExternalDiagnosticTestResult.DAMAGED,
        )
    }

    @Serializable
    data class Android(
        override val totalTest: Int? = null,
        override val totalSucceededTests: Int? = null,
        override val volumeUp: ExternalDiagnosticTestResult? = null,
        override val volumeDown: ExternalDiagnosticTestResult? = null,
        override val powerButton: ExternalDiagnosticTestResult? = null,
        override val touchscreen: ExternalDiagnosticTestResult? = null,
        override val proximity: ExternalDiagnosticTestResult? = null,
        override val audioJack: ExternalDiagnosticTestResult? = null,
        val faceUnlock: ExternalDiagnosticTestResult? = null,
        val fingerprint: ExternalDiagnosticTestResult? = null,
        val lateralButton: ExternalDiagnosticTestResult? = null,
        override val gps: ExternalDiagnosticTestResult? = null,
        val helperMessage: HelperMessage? = null,
        val home: ExternalDiagnosticTestResult? = null,
    ) : DeviceExternalDiagnosticsInfo() {
        val status: Boolean?
            get() = verdict(
                listOf(volumeUp, volumeDown, powerButton, touchscreen, proximity, audioJack, faceUnlock, fingerprint, lateralButton, gps, home),
                ExternalDiagnosticTestResult.DAMAGED,
            )
    }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun serialize(info: DeviceExternalDiagnosticsInfo): JsonElement = json.encodeToJsonElement(serializer(), info)

        fun deserialize(element: JsonElement): DeviceExternalDiagnosticsInfo = json.decodeFromJsonElement(serializer(), element)
    }
}

@Serializable
sealed class DeviceManualDiagnosticsInfo {
    abstract val totalTest: Int?
    abstract val totalSucceededTests: Int?

    @Serializable
    data class IOS(
        override val totalTest: Int? = null,
        override var totalSucceededTests: Int? = null,
        var vibrator: ManualTestResult? = null,
        var speaker: ManualTestResult? = null,
        var lcd: ManualTestResult? = null,
        var wirelessCharging: ManualTestResult? = null,
        var touchscreen: ManualTestResult? = null,
        var ledFlash: ManualTestResult? = null,
        var mic: ManualTestResult? = null,
        /** Write-only spelling of [totalSucceededTests] some callers use in copy(); folded into it. */
        @Transient private var totalSuccessTest: Int? = null,
    ) : DeviceManualDiagnosticsInfo() {
        init {
            totalSuccessTest?.let { totalSucceededTests = it; totalSuccessTest = null }
        }

        fun getStatus(capabilities: DeviceCapabilitiesInfo.IOS): Boolean? = verdict(
            gated(
                capabilities.hasVibrator to vibrator, capabilities.hasSpeaker to speaker, capabilities.hasScreen to lcd,
                capabilities.hasWirelessCharge to wirelessCharging, capabilities.hasScreen to touchscreen,
                capabilities.hasLEDFlash to ledFlash, capabilities.hasMic to mic,
            ),
            ManualTestResult.DAMAGED,
        )
    }

    @Serializable
    data class Android(
        override val totalTest: Int? = null,
        override var totalSucceededTests: Int? = null,
        var vibrator: ManualTestResult? = null,
        var speaker: ManualTestResult? = null,
        var lcd: ManualTestResult? = null,
        var wirelessCharging: ManualTestResult? = null,
        var touchscreen: ManualTestResult? = null,
        var ledFlash: ManualTestResult? = null,
        var mic: ManualTestResult? = null,
        var frontCamera: ManualTestResult? = null,
        var backCamera: ManualTestResult? = null,
        @Transient private var totalSuccessTest: Int? = null,
    ) : DeviceManualDiagnosticsInfo() {
        init {
            totalSuccessTest?.let { totalSucceededTests = it; totalSuccessTest = null }
        }
    }
}

@Serializable
data class DevicePartsVerificationInfo(
    val fingerPrint: IosPartVerificationResult? = null,
    val fingerPrintFactorySerialNumber: String? = null,
    val fingerPrintSerialNumber: String? = null,
    val frontCamera: IosPartVerificationResult? = null,
    val frontCameraFactorySerialNumber: String? = null,
    val frontCameraSerialNumber: String? = null,
    val backCamera: IosPartVerificationResult? = null,
    val backCameraFactorySerialNumber: String? = null,
    val backCameraSerialNumber: String? = null,
    val battery: IosPartVerificationResult? = null,
    val batteryFactorySerialNumber: String? = null,
    val batterySerialNumber: String? = null,
    val screen: IosPartVerificationResult? = null,
    val screenFactorySerialNumber: String? = null,
    val screenSerialNumber: String? = null,
) {
    /** 1: some part was replaced or is damaged; 3: every part the phone has is original; 2: not known. */
    fun getStatus(capabilities: DeviceCapabilitiesInfo.IOS): Int {
        val parts = gated(
            capabilities.hasTouchID to fingerPrint, capabilities.hasFrontCamera to frontCamera,
            capabilities.hasBackCamera to backCamera, capabilities.hasBattery to battery, capabilities.hasScreen to screen,
        )
        return when {
            parts.any { it == IosPartVerificationResult.REPLACED || it == IosPartVerificationResult.DAMAGED } -> 1
            parts.isNotEmpty() && parts.all { it == IosPartVerificationResult.ORIGINAL } -> 3
            else -> 2
        }
    }
}

@Serializable
data class DeviceOptionsInfo(
    val isActivated: Boolean? = null,
    val isAssistiveTouchEnabled: Boolean? = null,
    val isLanguageSpanish: Boolean? = null,
    val isLanguageEnglish: Boolean? = null,
)

/** Result of the cosmetic grading done on a traded-in phone; status is null until graded. */
@Serializable
data class IosDeviceCosmeticTestsInfo(
    val status: Boolean? = null,
)

@Serializable
data class HelperMessage(
    val message: String? = null,
    val type: HelperMessageType? = null,
)
