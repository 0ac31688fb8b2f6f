// Stand-in for the outside library com.ralrovio.iosdevicetester (a phone-testing library; the real phone is not here): the display forms of a test.
package com.ralrovio.iosdevicetester

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Display strings of a phone's basic info. The iOS and Android builders use different names for some
 * fields; each alias comes first and the name screens read defaults to it.
 */
@Serializable
data class BasicInfoPresentation(
    val devicename: String? = null,
    val deviceName: String? = devicename,
    val enclosureColor: String? = null,
    val modelName: String = "",
    val color: String = enclosureColor.orEmpty(),
    val udid: String = "",
    val brand: String = "",
    val imei1: String = "",
    val imei: String = imei1,
    val imei2: String = "",
    val osVersion: String = "",
    val buildVersion: String = "",
    val bands: String = "",
    val variant: String = "",
    val memory: String = "",
    val total_memory: String = memory,
    val totalMemory: String = total_memory,
    val available_memory: String = "",
    val availableMemory: String = available_memory,
    val carrier: String = "",
    val simCard: String = carrier,
    val carrier2: String = "",
    val eSim: String = carrier2,
    val carrierLockStatus: String = "",
    val carrierLockStatus2: String = "",
    val serialNumber: String = "",
    val productionDate: String = "",
    val modelNumber: String = "",
    val salesRegion: String = "",
    val mpnNumber: String = "",
    val mpn: String = mpnNumber,
)

@Serializable
data class DeviceStatusInfoPresentation(
    val deviceMode: String = "",
    val activationState: String = "",
    val simTray: String = "",
    val simCard: String = "",
    val simTray2: String = "",
    val simCard2: String = "",
    val dataWipe: String = "",
    val rooted: String = "",
    val iemCheck: String = "",
    val iemCheck2: String = "",
    val imeiCheck: String = iemCheck,
    val imeiCheck2: String = iemCheck2,
)

@Serializable
data class BatteryInfoPresentation(
    val batteryLevel: String = "",
    val batteryCondition: String = "",
    val chargeMode: String = batteryCondition,
    val chargeTimes: String = "",
    val temperature_c: String = "",
    val temperatureC: String = temperature_c,
    val temperature_f: String = "",
    val temperatureF: String = temperature_f,
    val health: String = "",
    val batteryHealth: String = health,
    val lastUpdated: String = "",
)

@Serializable
data class AccountLocksInfoPresentation(
    val activationLock: String = "",
    val iCloud: String = "",
    val fmip: String = "",
    val FMIP: String = fmip,
    val mdm: String = "",
    val MDM: String = mdm,
    val profileInstalled: String = "",
    val passcode: String = "",
    val google: String = "",
)

@Serializable
data class PartsVerificationInfoPresentation(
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
)

/** totalTest counts the applicable tests, totalSuccess those that passed. */
@Serializable
data class InternalDiagnosticTestsPresentation(
    val totalTest: Int = 0,
    val totalSuccess: Int = 0,
    val bluetoothIC: InternalDiagnosticTestResult? = null,
    val wifiIC: InternalDiagnosticTestResult? = null,
    val frontCameraIC: InternalDiagnosticTestResult? = null,
    val backCameraIC: InternalDiagnosticTestResult? = null,
    val accelGyroIC: InternalDiagnosticTestResult? = null,
    val tristarIC: InternalDiagnosticTestResult? = null,
    val ambientLightIC: InternalDiagnosticTestResult? = null,
    val biometricsIC: InternalDiagnosticTestResult? = null,
    val multiTouchIC: InternalDiagnosticTestResult? = null,
    val nfcIC: InternalDiagnosticTestResult? = null,
    val frontIRCameraIC: InternalDiagnosticTestResult? = null,
    val frontIRProjectorIC: InternalDiagnosticTestResult? = null,
    val telephotoCameraIC: InternalDiagnosticTestResult? = null,
    val superWideCameraIC: InternalDiagnosticTestResult? = null,
    val gpsIC: InternalDiagnosticTestResult? = null,
) {
    /** The Android builder's names. */
    constructor(
        totalTest: Int, totalSuccess: Int, bluetoothIC: InternalDiagnosticTestResult?, wiFiIC: InternalDiagnosticTestResult?,
        frontCameraIC: InternalDiagnosticTestResult?, rearCameraIC: InternalDiagnosticTestResult?,
        accelerometerIC: InternalDiagnosticTestResult?, ambientLightIC: InternalDiagnosticTestResult?,
        biometricsIC: InternalDiagnosticTestResult?, multiTouchIC: InternalDiagnosticTestResult?,
        nfcIC: InternalDiagnosticTestResult?, gpsIC: InternalDiagnosticTestResult?,
    ) : this(
        totalTest, totalSuccess, bluetoothIC, wiFiIC, frontCameraIC, rearCameraIC, accelerometerIC,
        tristarIC = null, ambientLightIC = ambientLightIC, biometricsIC = biometricsIC, multiTouchIC = multiTouchIC, nfcIC = nfcIC, gpsIC = gpsIC,
    )

    val totalSucceededTest: Int get() = totalSuccess
}

@Serializable
data class ExternalDiagnosticTestsPresentation(
    val totalTest: Int = 0,
    val totalSuccess: Int = 0,
    val volumeUp: ExternalDiagnosticTestResult? = null,
    val volumeDown: ExternalDiagnosticTestResult? = null,
    val powerButton: ExternalDiagnosticTestResult? = null,
    val touchscreen: ExternalDiagnosticTestResult? = null,
    val proximity: ExternalDiagnosticTestResult? = null,
    val audioJack: ExternalDiagnosticTestResult? = null,
    val mic: ExternalDiagnosticTestResult? = null,
    val accelGyro: ExternalDiagnosticTestResult? = null,
    val ringerOn: ExternalDiagnosticTestResult? = null,
    val ringerOff: ExternalDiagnosticTestResult? = null,
    val actionButton: ExternalDiagnosticTestResult? = null,
    val captureButton: ExternalDiagnosticTestResult? = null,
    val homeButton: ExternalDiagnosticTestResult? = null,
    val faceId: ExternalDiagnosticTestResult? = null,
    val touchId: ExternalDiagnosticTestResult? = null,
    val hallEffect: ExternalDiagnosticTestResult? = null,
    val gps: ExternalDiagnosticTestResult? = null,
    val faceUnlock: ExternalDiagnosticTestResult? = null,
    val fingerprint: ExternalDiagnosticTestResult? = null,
    val lateralButton: ExternalDiagnosticTestResult? = null,
    var faceIdResultWarningTooltip: String = "",
    /** Write-only spelling of [faceIdResultWarningTooltip] some callers use in copy(); folded into it. */
    @Transient private var tooltipFaceId: String? = null,
) {
    init {
        tooltipFaceId?.let { faceIdResultWarningTooltip = it; tooltipFaceId = null }
    }

    /** The Android builder's names. */
    constructor(
        totalTest: Int, totalSuccess: Int, volumeUpButton: ExternalDiagnosticTestResult?,
        volumeDownButton: ExternalDiagnosticTestResult?, powerButton: ExternalDiagnosticTestResult?,
        touchscreen: ExternalDiagnosticTestResult?, proximitySensor: ExternalDiagnosticTestResult?,
        audioJackTest: ExternalDiagnosticTestResult?, micTest: ExternalDiagnosticTestResult?,
        accelGyro: ExternalDiagnosticTestResult?, faceUnlock: ExternalDiagnosticTestResult?,
        fingerprintTest: ExternalDiagnosticTestResult?, lateralButton: ExternalDiagnosticTestResult?,
        gps: ExternalDiagnosticTestResult?,
    ) : this(
        totalTest, totalSuccess, volumeUpButton, volumeDownButton, powerButton, touchscreen, proximitySensor, audioJackTest,
        micTest, accelGyro, gps = gps, faceUnlock = faceUnlock, fingerprint = fingerprintTest, lateralButton = lateralButton,
    )

    val totalSuccessTest: Int get() = totalSuccess
}

@Serializable
data class ManualTestsPresentation(
    val totalTest: Int = 0,
    val totalSuccess: Int = 0,
    val vibrator: ManualTestResult? = null,
    val speaker: ManualTestResult? = null,
    val lcd: ManualTestResult? = null,
    val wirelessCharging: ManualTestResult? = null,
    val touchscreen: ManualTestResult? = null,
    val ledFlash: ManualTestResult? = null,
    val mic: ManualTestResult? = null,
    val nfc: ManualTestResult? = null,
    val frontCamera: ManualTestResult? = null,
    val backCamera: ManualTestResult? = null,
) {
    val totalSuccessTest: Int get() = totalSuccess
}
