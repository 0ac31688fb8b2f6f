// Stand-in for the outside library package com.adcentral.client.model.device (the stored, flat device-test sections).
package com.adcentral.client.model.device

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

// These are the backend ("graph") forms of the phone testers' sections: tester enums travel as
// their constant names, so every result here is a String?. Parameter order is the order the
// program passes positional arguments in; the iOS and the Android tester each fill a subset.

@Serializable
data class DeviceBasicInfo(
    val udid: String? = null,
    val brand: String? = null,
    val deviceName: String? = null,
    val modelName: String = "",
    val memory: String? = null,
    val carrier: String? = null,
    val carrierLockStatus: Boolean? = null,
    val carrierLockStatus2: Boolean? = null,
    val carrier2: String? = null,
    val modelNumber: String? = null,
    val variant: String? = null,
    val mpn: String? = null,
    val buildVersion: String? = null,
    val totalMemory: Double? = null,
    val availableMemory: Double? = null,
    val productionDate: String? = null,
    val imei: String? = null,
    val imei2: String? = null,
    val serialNumber: String? = null,
    val color: String? = null,
    val enclosureColor: String? = null,
    val bands: String? = null,
    val salesRegion: String? = null,
    val osVersion: String? = null,
    val carrierLockStatusFromApi: String? = null,
)

@Serializable
data class DeviceStatusInfo(
    val activationState: String? = null,
    val simTray: String? = null,
    val simCard: String? = null,
    val simTray2: String? = null,
    val simCard2: String? = null,
    val dataWipe: Boolean? = null,
    val rooted: Boolean? = null,
    val deviceMode: String? = null,
)

/** [temperature] is in hundredths of a degree Celsius; [status] and [batteryHealth] are the Android codes. */
@Serializable
data class DeviceBatteryStatusInfo(
    val temperature: Int? = null,
    val batteryLevel: Int? = null,
    val chargeTimes: Int? = null,
    val lastUpdated: String? = null,
    val chargeMode: Boolean? = null,
    val status: Int? = null,
    val batteryHealth: Int? = null,
)

@Serializable
data class DeviceCapabilitiesInfo(
    val hasTelephony: Boolean? = null,
    val hasVolumeButtons: Boolean? = null,
    val hasAmbientLightSensor: Boolean? = null,
    val hasVibrator: Boolean? = null,
    val hasMic: Boolean? = null,
    val hasWirelessCharge: Boolean? = null,
    val hasLEDFlash: Boolean? = null,
    val hasBattery: Boolean? = null,
    val hasAccelGyro: Boolean? = null,
    val hasProximitySensor: Boolean? = null,
    val hasNFC: Boolean? = null,
    val has3DTouch: Boolean? = null,
    val hasFrontCamera: Boolean? = null,
    val hasBackCamera: Boolean? = null,
    val hasScreen: Boolean? = null,
    val hasSpeaker: Boolean? = null,
    val hasAudioJack: Boolean? = null,
    val isDualSIM: Boolean? = null,
    val deviceType: String? = null,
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
    val buttons: List<String>? = null,
    val osNotSupported: Boolean? = null,
    val sim1IsEmbedded: Boolean? = null,
    val sim2IsEmbedded: Boolean? = null,
    val hasFingerprint: Boolean? = null,
    val hasFaceUnlock: Boolean? = null,
    val hasLateralButton: Boolean? = null,
    val hasPermissionMonitoring: Boolean? = null,
    val hasUsbDebugSecurity: Boolean? = null,
)

@Serializable
data class DeviceAccountLocksInfo(
    val MDM: Boolean? = null,
    val profileInstalled: Boolean? = null,
    val passcode: Boolean? = null,
    val activationLock: Boolean? = null,
    val iCloud: Boolean? = null,
    val FMIP: Boolean? = null,
    val google: Boolean? = null,
) {
    val fmip: Boolean? get() = FMIP
    val mdm: Boolean? get() = MDM
}

// The three diagnostics sections count their tests as totalTests / totalSucceededTests. Some
// callers set the counts through copy(totalTest = …, totalSuccessTest = …) (and the Face ID
// tooltip through faceIDTooltipInfo): those are write-only inputs, folded into the stored
// fields when the object is built.

@Serializable
data class DeviceInternalDiagnosticsInfo(
    var totalTests: Int? = null,
    var totalSucceededTests: Int? = null,
    val bluetoothIC: String? = null,
    val wifiIC: String? = null,
    val frontCameraIC: String? = null,
    val backCameraIC: String? = null,
    val accelGyroIC: String? = null,
    val ambientLightIC: String? = null,
    val multiTouchIC: String? = null,
    val nfcIC: String? = null,
    val biometricsIC: String? = null,
    val tristarIC: String? = null,
    val frontIRCameraIC: String? = null,
    val frontIRProjectorIC: String? = null,
    val telephotoCameraIC: String? = null,
    val ultraWideCameraIC: String? = null,
    val gpsIC: String? = null,
    @Transient private var totalTest: Int? = null,
    @Transient private var totalSuccessTest: Int? = null,
) {
    init {
        totalTest?.let { totalTests = it; totalTest = null }
        totalSuccessTest?.let { totalSucceededTests = it; totalSuccessTest = null }
    }
}

@Serializable
data class DeviceExternalDiagnosticsInfo(
    var totalTests: Int? = null,
    var totalSucceededTests: Int? = null,
    val volumeUp: String? = null,
    val volumeDown: String? = null,
    val powerButton: String? = null,
    val touchscreen: String? = null,
    val proximity: String? = null,
    val audioJack: String? = null,
    val homeButton: String? = null,
    val ringerOn: String? = null,
    val ringerOff: String? = null,
    val actionButton: String? = null,
    val captureButton: String? = null,
    val faceId: String? = null,
    var faceIdDescription: String? = null,
    val touchId: String? = null,
    val mic: String? = null,
    val accelGyro: String? = null,
    val hallEffect: String? = null,
    val buttonEvent: String? = null,
    val buttonValue: String? = null,
    val wirelessCharge: String? = null,
    val other: String? = null,
    val otherDescription: String? = null,
    val gps: String? = null,
    val faceUnlock: String? = null,
    val fingerprint: String? = null,
    val lateralButton: String? = null,
    @Transient private var totalTest: Int? = null,
    @Transient private var totalSuccessTest: Int? = null,
    @Transient private var faceIDTooltipInfo: String? = null,
) {
    init {
        totalTest?.let { totalTests = it; totalTest = null }
        totalSuccessTest?.let { totalSucceededTests = it; totalSuccessTest = null }
        faceIDTooltipInfo?.let { faceIdDescription = it; faceIDTooltipInfo = null }
    }
}

/** The results are filled in one by one while the manual tests run, hence the vars. */
@Serializable
data class DeviceManualDiagnosticsInfo(
    var totalTests: Int? = null,
    var totalSucceededTests: Int? = null,
    var vibrator: String? = null,
    var speaker: String? = null,
    var lcd: String? = null,
    var wirelessCharging: String? = null,
    var touchscreen: String? = null,
    var ledFlash: String? = null,
    var mic: String? = null,
    var frontCamera: String? = null,
    var backCamera: String? = null,
    @Transient private var totalTest: Int? = null,
    @Transient private var totalSuccessTest: Int? = null,
) {
    init {
        totalTest?.let { totalTests = it; totalTest = null }
        totalSuccessTest?.let { totalSucceededTests = it; totalSuccessTest = null }
    }
}

@Serializable
data class DevicePartsVerificationInfo(
    val fingerPrint: String? = null,
    val fingerPrintFactorySerialNumber: String? = null,
    val fingerPrintSerialNumber: String? = null,
    val frontCamera: String? = null,
    val frontCameraFactorySerialNumber: String? = null,
    val frontCameraSerialNumber: String? = null,
    val backCamera: String? = null,
    val backCameraFactorySerialNumber: String? = null,
    val backCameraSerialNumber: String? = null,
    val battery: String? = null,
    val batteryFactorySerialNumber: String? = null,
    val batterySerialNumber: String? = null,
    val screen: String? = null,
    val screenFactorySerialNumber: String? = null,
    val screenSerialNumber: String? = null,
)

@Serializable
data class DeviceOptionsInfo(
    val isActivated: Boolean? = null,
    val isAssistiveTouchEnabled: Boolean? = null,
    val isLanguageSpanish: Boolean? = null,
    val isLanguageEnglish: Boolean? = null,
)
