/*
 * Converts Android device-test results between the tester library's models and the client's graph
 * models, with one extension function per info section and per direction. The toGraphModel
 * functions flatten typed values into transport primitives: enums become their name, charge status
 * and battery health become their intValue, and the OS version becomes text. The
 * toAndroidDataRepository functions reverse this by passing each string or int to the matching
 * enum's fromString, fromStringEnum or fromInt parser, and by parsing the version with
 * toIntOrNull. DeviceTest.Android.toDataRepository drives the reverse direction by converting
 * several sections and packing them into one AndroidDeviceTestDataRepository. Every function here
 * is a pure mapping with no shared state, so the order of calls does not matter.
 */
package com.ralrovio.checkin.device

import com.adcentral.client.model.device.DeviceAccountLocksInfo
import com.adcentral.client.model.device.DeviceBasicInfo
import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceInternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.client.model.device.DeviceStatusInfo
import com.adcentral.client.model.device.DeviceTest
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.iosdevicetester.ActivationState
import com.ralrovio.iosdevicetester.AndroidActiveWirelessTechnology
import com.ralrovio.iosdevicetester.AndroidBatteryHealth
import com.ralrovio.iosdevicetester.AndroidChargeStatus
import com.ralrovio.iosdevicetester.AndroidMode
import com.ralrovio.iosdevicetester.DeviceType
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.RegionCode
import com.ralrovio.iosdevicetester.SimStatus
import com.ralrovio.iosdevicetester.SimTrayStatus

/**
 * Copies the plain fields unchanged and sends bands and salesRegion as enum names, so a null enum
 * gives null rather than throwing. osVersion is written as decimal text, so 14 becomes "14".
 * carrierLockStatusFromApi is not passed here, while the reverse mapping does read it from the
 * graph model.
 */
fun com.ralrovio.iosdevicetester.DeviceBasicInfo.Android.toGraphModel() =
    DeviceBasicInfo(
        udid = udid,
        brand = brand,
        deviceName = deviceName,
        modelName = modelName,
        memory = memory,
        carrier = carrier,
        carrierLockStatus = carrierLockStatus,
        carrierLockStatus2 = carrierLockStatus2,
        carrier2 = carrier2,
        modelNumber = modelNumber,
        variant = variant,
        mpn = mpn,
        buildVersion = buildVersion,
        totalMemory = totalMemory,
        availableMemory = availableMemory,
        productionDate = productionDate,
        imei = imei,
        imei2 = imei2,
        serialNumber = serialNumber,
        color = color,
        bands = bands?.name,
        salesRegion = salesRegion?.name,
        osVersion = osVersion?.toString()
    )

/**
 * Each enum-typed status is sent as its name, and a null stays null. dataWipe and rooted pass
 * through as they are. The reverse mapping reads these names back with each enum's fromStringEnum.
 */
fun com.ralrovio.iosdevicetester.DeviceStatusInfo.Android.toGraphModel() =
    DeviceStatusInfo(
        activationState = activationState?.name,
        simTray = simTray?.name,
        simCard = simCard?.name,
        simTray2 = simTray2?.name,
        simCard2 = simCard2?.name,
        dataWipe = dataWipe,
        rooted = rooted,
        deviceMode = deviceMode?.name,
    )

/**
 * Charge status and health are sent as intValue, not as names, so the graph fields hold numeric
 * codes that AndroidChargeStatus.fromInt and AndroidBatteryHealth.fromInt read back. The source
 * field health is written to the field named batteryHealth.
 */
fun com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo.Android.toGraphModel() =
    DeviceBatteryStatusInfo(
        temperature = temperature,
        batteryLevel = batteryLevel,
        chargeTimes = chargeTimes,
        lastUpdated = lastUpdated,
        status = status?.intValue,
        batteryHealth = health?.intValue
    )

/**
 * Copies the four lock flags one-to-one with no conversion.
 */
fun com.ralrovio.iosdevicetester.DeviceAccountLocksInfo.Android.toGraphModel() =
    DeviceAccountLocksInfo(
        MDM = MDM,
        profileInstalled = profileInstalled,
        passcode = passcode,
        google = google
    )

/**
 * The source count totalTest is written to totalTests. Each of the ten component IC results is
 * sent as its enum name, and a null result stays null.
 */
fun com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo.Android.toGraphModel() =
    DeviceInternalDiagnosticsInfo(
        totalTests = totalTest,
        totalSucceededTests = totalSucceededTests,
        bluetoothIC = bluetoothIC?.name,
        wifiIC = wifiIC?.name,
        frontCameraIC = frontCameraIC?.name,
        backCameraIC = backCameraIC?.name,
        accelGyroIC = accelGyroIC?.name,
        ambientLightIC = ambientLightIC?.name,
        multiTouchIC = multiTouchIC?.name,
        nfcIC = nfcIC?.name,
        biometricsIC = biometricsIC?.name,
        gpsIC = gpsIC?.name,
    )

/**
 * Only deviceType needs converting, to its enum name. Every other capability flag is copied as it
 * is, and DeviceType.fromStringEnum reads the name back in the reverse mapping.
 */
fun com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo.Android.toGraphModel() =
    DeviceCapabilitiesInfo(
        hasTelephony = hasTelephony,
        hasVolumeButtons = hasVolumeButtons,
        hasAmbientLightSensor = hasAmbientLightSensor,
        hasVibrator = hasVibrator,
        hasMic = hasMic,
        hasWirelessCharge = hasWirelessCharge,
        hasLEDFlash = hasLEDFlash,
        hasBattery = hasBattery,
        hasAccelGyro = hasAccelGyro,
        hasProximitySensor = hasProximitySensor,
        hasNFC = hasNFC,
        has3DTouch = has3DTouch,
        hasFrontCamera = hasFrontCamera,
        hasBackCamera = hasBackCamera,
        hasScreen = hasScreen,
        hasSpeaker = hasSpeaker,
        hasAudioJack = hasAudioJack,
        isDualSIM = isDualSIM,
        deviceType = deviceType?.name,
        hasFingerprint = hasFingerprint,
        hasFaceUnlock = hasFaceUnlock,
        hasLateralButton = hasLateralButton,
        hasPermissionMonitoring = hasPermissionMonitoring,
        hasUsbDebugSecurity = hasUsbDebugSecurity
    )

/**
 * Follows the internal-diagnostics pattern: totalTest is renamed to totalTests, and each of the
 * ten button and sensor results is sent as its enum name, with null kept as null.
 */
fun com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.Android.toGraphModel() =
    DeviceExternalDiagnosticsInfo(
        totalTests = totalTest,
        totalSucceededTests = totalSucceededTests,
        volumeUp = volumeUp?.name,
        volumeDown = volumeDown?.name,
        powerButton = powerButton?.name,
        touchscreen = touchscreen?.name,
        proximity = proximity?.name,
        audioJack = audioJack?.name,
        faceUnlock = faceUnlock?.name,
        fingerprint = fingerprint?.name,
        lateralButton = lateralButton?.name,
        gps = gps?.name,
    )

/**
 * The nine manual check results follow the same pattern: enum names go out, and the counts are
 * renamed. ManualTestResult.fromString reads the names back in the reverse function.
 */
fun com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.Android.toGraphModel() =
    DeviceManualDiagnosticsInfo(
        totalTests = totalTest,
        totalSucceededTests = totalSucceededTests,
        vibrator = vibrator?.name,
        speaker = speaker?.name,
        lcd = lcd?.name,
        wirelessCharging = wirelessCharging?.name,
        touchscreen = touchscreen?.name,
        ledFlash = ledFlash?.name,
        mic = mic?.name,
        frontCamera = frontCamera?.name,
        backCamera = backCamera?.name
    )



/**
 * Builds the repository from the basic, status, battery, account-lock, capabilities and
 * internal-diagnostics sections plus totalEmptyKeys, using the matching toAndroidDataRepository
 * below for each section. The uuid is taken from the basic info's udid. orEmpty turns a null udid
 * into an empty string, so uuid is never null.
 */
fun DeviceTest.Android.toDataRepository() = AndroidDeviceTestDataRepository(
    uuid = deviceBasicInfo.udid.orEmpty(),
    deviceBasicInfo = deviceBasicInfo.toAndroidDataRepository(),
    deviceStatusInfo = deviceStatusInfo.toAndroidDataRepository(),
    deviceBatteryStatusInfo = deviceBatteryStatusInfo.toAndroidDataRepository(),
    deviceAccountLocksInfo = deviceAccountLocksInfo.toAndroidDataRepository(),
    deviceCapabilitiesInfo = deviceCapabilitiesInfo.toAndroidDataRepository(),
    deviceInternalDiagnosticInfo = deviceInternalDiagnosticsInfo.toAndroidDataRepository(),
    totalEmptyKeys = totalEmptyKeys

)

/**
 * Parses bands and salesRegion with their enums' fromString, and parses the version with
 * toIntOrNull. So "14" gives 14, while "14.1", non-numeric text or a null version gives null
 * instead of throwing. carrierLockStatusFromApi is copied only in this direction.
 */
fun DeviceBasicInfo.toAndroidDataRepository() =
    com.ralrovio.iosdevicetester.DeviceBasicInfo.Android(
        udid = udid,
        brand = brand,
        deviceName = deviceName,
        modelName = modelName,
        memory = memory,
        carrier = carrier,
        carrierLockStatus = carrierLockStatus,
        carrierLockStatus2 = carrierLockStatus2,
        carrier2 = carrier2,
        modelNumber = modelNumber,
        variant = variant,
        mpn = mpn,
        buildVersion = buildVersion,
        totalMemory = totalMemory,
        availableMemory = availableMemory,
        productionDate = productionDate,
        imei = imei,
        imei2 = imei2,
        serialNumber = serialNumber,
        color = color,
        bands = AndroidActiveWirelessTechnology.fromString(bands),
        salesRegion = RegionCode.fromString(salesRegion),
        osVersion = osVersion?.toIntOrNull(),
        carrierLockStatusFromApi = carrierLockStatusFromApi
    )

/**
 * Each status string goes through its own enum's fromStringEnum. The fields for both SIM slots
 * share the SimTrayStatus and SimStatus parsers, so the two slots are decoded in the same way.
 */
fun DeviceStatusInfo.toAndroidDataRepository() =
    com.ralrovio.iosdevicetester.DeviceStatusInfo.Android(
        deviceMode = AndroidMode.fromStringEnum(deviceMode),
        activationState = ActivationState.fromStringEnum(activationState),
        simTray = SimTrayStatus.fromStringEnum(simTray),
        simCard = SimStatus.fromStringEnum(simCard),
        simTray2 = SimTrayStatus.fromStringEnum(simTray2),
        simCard2 = SimStatus.fromStringEnum(simCard2),
        dataWipe = dataWipe,
        rooted = rooted
    )

/**
 * totalTests is renamed back to totalTest, and every IC string is read with
 * InternalDiagnosticTestResult.fromString. What a null or unrecognised string becomes is decided
 * by that parser, not here.
 */
fun DeviceInternalDiagnosticsInfo.toAndroidDataRepository() =
    com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo.Android(
        totalTest = totalTests,
        totalSucceededTests = totalSucceededTests,
        bluetoothIC = InternalDiagnosticTestResult.fromString(bluetoothIC),
        wifiIC = InternalDiagnosticTestResult.fromString(wifiIC),
        frontCameraIC = InternalDiagnosticTestResult.fromString(frontCameraIC),
        backCameraIC = InternalDiagnosticTestResult.fromString(backCameraIC),
        accelGyroIC = InternalDiagnosticTestResult.fromString(accelGyroIC),
        ambientLightIC = InternalDiagnosticTestResult.fromString(ambientLightIC),
        multiTouchIC = InternalDiagnosticTestResult.fromString(multiTouchIC),
        nfcIC = InternalDiagnosticTestResult.fromString(nfcIC),
        biometricsIC = InternalDiagnosticTestResult.fromString(biometricsIC),
        gpsIC = InternalDiagnosticTestResult.fromString(gpsIC),
    )

/**
 * Mirrors the capabilities graph mapping: only deviceType is parsed, and all other flags are
 * copied back unchanged.
 */
fun DeviceCapabilitiesInfo.toAndroidDataRepository() =
    com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo.Android(
        hasTelephony = hasTelephony,
        hasVolumeButtons = hasVolumeButtons,
        hasAmbientLightSensor = hasAmbientLightSensor,
        hasVibrator = hasVibrator,
        hasMic = hasMic,
        hasWirelessCharge = hasWirelessCharge,
        hasLEDFlash = hasLEDFlash,
        hasBattery = hasBattery,
        hasAccelGyro = hasAccelGyro,
        hasProximitySensor = hasProximitySensor,
        hasNFC = hasNFC,
        has3DTouch = has3DTouch,
        hasFrontCamera = hasFrontCamera,
        hasBackCamera = hasBackCamera,
        hasScreen = hasScreen,
        hasSpeaker = hasSpeaker,
        hasAudioJack = hasAudioJack,
        isDualSIM = isDualSIM,
        deviceType = DeviceType.fromStringEnum(deviceType),
        hasFingerprint = hasFingerprint,
        hasFaceUnlock = hasFaceUnlock,
        hasLateralButton = hasLateralButton,
        hasPermissionMonitoring = hasPermissionMonitoring,
        hasUsbDebugSecurity = hasUsbDebugSecurity,
    )

/**
 * The numeric status and batteryHealth codes are turned into enums through fromInt, and
 * batteryHealth is stored in the field named health. This reverses the intValue conversion in the
 * graph mapping.
 */
fun DeviceBatteryStatusInfo.toAndroidDataRepository() = com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo.Android(
    temperature = temperature,
    batteryLevel = batteryLevel,
    chargeTimes = chargeTimes,
    lastUpdated = lastUpdated,
    status = AndroidChargeStatus.fromInt(status),
    health = AndroidBatteryHealth.fromInt(batteryHealth)
)

/**
 * Copies the four lock flags back unchanged. The arguments are listed in a different order from
 * the forward function, which has no effect because they are named.
 */
fun DeviceAccountLocksInfo.toAndroidDataRepository() = com.ralrovio.iosdevicetester.DeviceAccountLocksInfo.Android(
    google = google,
    MDM = MDM,
    profileInstalled = profileInstalled,
    passcode = passcode
)

/**
 * Renames the count back to totalTest and parses each of the nine check strings with
 * ManualTestResult.fromString.
 */
fun DeviceManualDiagnosticsInfo.toAndroidDataRepository() =
    com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.Android(
        totalTest = totalTests,
        totalSucceededTests = totalSucceededTests,
        vibrator = ManualTestResult.fromString(vibrator),
        speaker = ManualTestResult.fromString(speaker),
        lcd = ManualTestResult.fromString(lcd),
        wirelessCharging = ManualTestResult.fromString(wirelessCharging),
        touchscreen = ManualTestResult.fromString(touchscreen),
        ledFlash = ManualTestResult.fromString(ledFlash),
        mic = ManualTestResult.fromString(mic),
        frontCamera = ManualTestResult.fromString(frontCamera),
        backCamera = ManualTestResult.fromString(backCamera)
    )

/**
 * Reverses the external-diagnostics mapping, renaming the count to totalTest and reading all ten
 * result strings with ExternalDiagnosticTestResult.fromString.
 */
fun DeviceExternalDiagnosticsInfo.toAndroidDataRepository() =
    com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.Android(
        totalTest = totalTests,
        totalSucceededTests = totalSucceededTests,
        volumeUp = ExternalDiagnosticTestResult.fromString(volumeUp),
        volumeDown = ExternalDiagnosticTestResult.fromString(volumeDown),
        powerButton = ExternalDiagnosticTestResult.fromString(powerButton),
        touchscreen = ExternalDiagnosticTestResult.fromString(touchscreen),
        proximity = ExternalDiagnosticTestResult.fromString(proximity),
        audioJack = ExternalDiagnosticTestResult.fromString(audioJack),
        faceUnlock = ExternalDiagnosticTestResult.fromString(faceUnlock),
        fingerprint = ExternalDiagnosticTestResult.fromString(fingerprint),
        lateralButton = ExternalDiagnosticTestResult.fromString(lateralButton),
        gps = ExternalDiagnosticTestResult.fromString(gps)
    )
