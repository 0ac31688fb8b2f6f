package com.ralrovio.checkin.device.test

import com.adcentral.client.model.device.DeviceAccountLocksInfo
import com.adcentral.client.model.device.DeviceBasicInfo
import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceInternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.client.model.device.DeviceOptionsInfo
import com.adcentral.client.model.device.DevicePartsVerificationInfo
import com.adcentral.client.model.device.DeviceStatusInfo
import com.adcentral.client.model.device.DeviceTest
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.ActivationState
import com.ralrovio.iosdevicetester.DeviceType
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.IOsMode
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.IosActiveWirelessTechnology
import com.ralrovio.iosdevicetester.IosButtons
import com.ralrovio.iosdevicetester.IosColor
import com.ralrovio.iosdevicetester.IosEnclosureColor
import com.ralrovio.iosdevicetester.IosPartVerificationResult
import com.ralrovio.iosdevicetester.IosRegionCode
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.SimStatus
import com.ralrovio.iosdevicetester.SimTrayStatus
import kotlinx.coroutines.flow.StateFlow

/**
 * Arguments are positional up to salesRegion, so their order must match the DeviceBasicInfo
 * constructor exactly. Enum fields are sent as their `name` strings, and a null enum stays null
 * instead of becoming a string.
 */
fun com.ralrovio.iosdevicetester.DeviceBasicInfo.IOS.toGraphModel(): DeviceBasicInfo =
    DeviceBasicInfo(
        udid, brand, deviceName, modelName, memory, carrier, carrierLockStatus,
        carrierLockStatus2, carrier2, modelNumber, variant,
        mpn, buildVersion, totalMemory, availableMemory, productionDate, imei,
        imei2, serialNumber, color?.name, enclosureColor?.name, bands?.name, salesRegion = salesRegion?.name,
        osVersion = osVersion, carrierLockStatusFromApi = carrierLockStatusFromApi
    )

fun com.ralrovio.iosdevicetester.DeviceStatusInfo.IOS.toGraphModel(): DeviceStatusInfo =
    DeviceStatusInfo(
        activationState?.name, simTray?.name, simCard?.name, simTray?.name, simCard2?.name, dataWipe, rooted, deviceMode?.name
    )

/**
 * batteryHealth is passed by name; the five values before it are positional.
 */
fun com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo.IOS.toGraphModel(): DeviceBatteryStatusInfo =
    DeviceBatteryStatusInfo(
        temperature, batteryLevel, chargeTimes, lastUpdated, chargeMode, batteryHealth = batteryHealth
    )

/**
 * buttons becomes a list of enum names. A null list stays null, while an empty list maps to an
 * empty list.
 */
fun com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo.IOS.toGraphModel(): DeviceCapabilitiesInfo =
    DeviceCapabilitiesInfo(
        hasTelephony, hasVolumeButtons, hasAmbientLightSensor, hasVibrator, hasMic,
        hasWirelessCharge, hasLEDFlash, hasBattery, hasAccelGyro, hasProximitySensor,
        hasNFC, has3DTouch, hasFrontCamera, hasBackCamera, hasScreen, hasSpeaker,
        hasAudioJack, isDualSIM, deviceType?.name, hasTouchID, hasFaceID, hasRingerSwitch, hasActionButton, hasCaptureButton,
        hasMagneticSensor, hasTristar, hasFrontIRCamera, hasFrontIRProjector, hasHomeButton, hasTelephotoCamera, hasUltraWideCamera,
        buttons?.map { it.name }, osNotSupported, sim1IsEmbedded, sim2IsEmbedded
    )

fun com.ralrovio.iosdevicetester.DeviceAccountLocksInfo.IOS.toGraphModel(): DeviceAccountLocksInfo =
    DeviceAccountLocksInfo(
        MDM, profileInstalled, passcode, activationLock, iCloud, FMIP
    )

fun com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo.IOS.toGraphModel(): DeviceInternalDiagnosticsInfo =
    DeviceInternalDiagnosticsInfo(
        totalTest, totalSucceededTests, bluetoothIC?.name, wifiIC?.name, frontCameraIC?.name, backCameraIC?.name, accelGyroIC?.name, ambientLightIC?.name,
        multiTouchIC?.name, nfcIC?.name, biometricsIC?.name, tristarIC?.name, frontIRCameraIC?.name, frontIRProjectorIC?.name, telephotoCameraIC?.name,
        ultraWideCameraIC?.name, gpsIC?.name
    )

/**
 * This mapping and DeviceOptionsInfo below work on the shared iosdevicetester types, not on an
 * `.IOS` subtype.
 */
fun com.ralrovio.iosdevicetester.DevicePartsVerificationInfo.toGraphModel(): DevicePartsVerificationInfo =
    DevicePartsVerificationInfo(
        fingerPrint?.name, fingerPrintFactorySerialNumber, fingerPrintSerialNumber, frontCamera?.name,
        frontCameraFactorySerialNumber, frontCameraSerialNumber, backCamera?.name,
        backCameraFactorySerialNumber, backCameraSerialNumber, battery?.name, batteryFactorySerialNumber, batterySerialNumber,
        screen?.name, screenFactorySerialNumber, screenSerialNumber
    )

fun com.ralrovio.iosdevicetester.DeviceOptionsInfo.toGraphModel(): DeviceOptionsInfo =
    DeviceOptionsInfo(
        isActivated, isAssistiveTouchEnabled, isLanguageSpanish, isLanguageEnglish
    )

fun com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.IOS.toGraphModel(): DeviceManualDiagnosticsInfo =
    DeviceManualDiagnosticsInfo(
        totalTest, totalSucceededTests, vibrator?.name, speaker?.name, lcd?.name,
        wirelessCharging?.name, touchscreen?.name, ledFlash?.name, mic?.name
    )

/**
 * gps is passed by name, while everything before it is positional and must keep the
 * DeviceExternalDiagnosticsInfo constructor order.
 */
fun com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.IOS.toGraphModel(): DeviceExternalDiagnosticsInfo =
    DeviceExternalDiagnosticsInfo(
        totalTest, totalSucceededTests, volumeUp?.name, volumeDown?.name, powerButton?.name,
        touchscreen?.name, proximity?.name, audioJack?.name, homeButton?.name,
        ringerOn?.name, ringerOff?.name, actionButton?.name, captureButton?.name, faceId?.name, faceIdDescription,
        touchId?.name, mic?.name, accelGyro?.name, hallEffect?.name, buttonEvent,
        buttonValue, wirelessCharge?.name, other?.name, otherDescription, gps = gps?.name
    )

// Graph models to iosdevicetester models

fun DeviceBasicInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceBasicInfo.IOS = com.ralrovio.iosdevicetester.DeviceBasicInfo.IOS(
    this.udid, brand, deviceName, modelName, this.memory, carrier, carrierLockStatus, carrierLockStatus2,
    carrier2, this.modelNumber, this.variant, this.mpn, this.buildVersion, this.totalMemory,
    this.availableMemory, this.productionDate, this.imei, this.imei2, this.serialNumber,
    this.carrierLockStatusFromApi,
    IosColor.fromStringEnum(this.color),
    IosActiveWirelessTechnology.fromStringEnum(this.bands),
    IosEnclosureColor.fromStringEnum(this.color),
    IosRegionCode.fromStringEnum(this.salesRegion),
    this.osVersion
)

/**
 * The strings parsed here are the enum `name` values written by the forward mapping. Renaming an
 * enum constant changes what is stored and breaks this round trip for data saved earlier.
 */
fun DeviceStatusInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceStatusInfo.IOS = com.ralrovio.iosdevicetester.DeviceStatusInfo.IOS(
    IOsMode.fromStringEnum(deviceMode),
    ActivationState.fromStringEnum(activationState),
    SimTrayStatus.fromStringEnum(simTray),
    SimStatus.fromStringEnum(simCard),
    SimTrayStatus.fromStringEnum(simTray2),
    SimStatus.fromStringEnum(simCard2),
    this.dataWipe,
    this.rooted
)

fun DeviceBatteryStatusInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo.IOS = com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo.IOS(
    this.temperature,
    this.batteryLevel,
    this.chargeTimes,
    this.lastUpdated,
    this.chargeMode,
    this.batteryHealth
)

/**
 * The iosdevicetester constructor takes activationLock, iCloud and FMIP first, which is a
 * different order from the graph constructor above. The remaining three are passed by name so that
 * reordering cannot silently swap them.
 */
fun DeviceAccountLocksInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceAccountLocksInfo.IOS = com.ralrovio.iosdevicetester.DeviceAccountLocksInfo.IOS(
    activationLock, iCloud, FMIP, MDM = MDM, profileInstalled = profileInstalled, passcode = passcode
)

/**
 * The graph model calls this field totalTests while the iosdevicetester model calls it totalTest.
 * Every result after it is positional, so the argument order must follow this constructor, not the
 * field order of the graph model.
 */
fun DeviceInternalDiagnosticsInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo.IOS = com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo.IOS(
    totalTests, totalSucceededTests, InternalDiagnosticTestResult.fromString(bluetoothIC),
    InternalDiagnosticTestResult.fromString(wifiIC), InternalDiagnosticTestResult.fromString(frontCameraIC),
    InternalDiagnosticTestResult.fromString(backCameraIC), InternalDiagnosticTestResult.fromString(accelGyroIC),
    InternalDiagnosticTestResult.fromString(ambientLightIC), InternalDiagnosticTestResult.fromString(gpsIC),
    InternalDiagnosticTestResult.fromString(multiTouchIC), InternalDiagnosticTestResult.fromString(nfcIC),
    InternalDiagnosticTestResult.fromString(biometricsIC), InternalDiagnosticTestResult.fromString(tristarIC),
    InternalDiagnosticTestResult.fromString(frontIRCameraIC), InternalDiagnosticTestResult.fromString(frontIRProjectorIC),
    InternalDiagnosticTestResult.fromString(telephotoCameraIC), InternalDiagnosticTestResult.fromString(ultraWideCameraIC)
)

/**
 * Only `other` and `otherDescription` are passed by name. Every preceding argument depends on
 * constructor order, including the free-text faceIdDescription, buttonEvent and buttonValue mixed
 * in among the parsed results.
 */
fun DeviceExternalDiagnosticsInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.IOS = com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.IOS(
    totalTests, totalSucceededTests, ExternalDiagnosticTestResult.fromString(volumeUp),
    ExternalDiagnosticTestResult.fromString(volumeDown), ExternalDiagnosticTestResult.fromString(powerButton),
    ExternalDiagnosticTestResult.fromString(touchscreen), ExternalDiagnosticTestResult.fromString(proximity),
    ExternalDiagnosticTestResult.fromString(audioJack), ExternalDiagnosticTestResult.fromString(gps),
    ExternalDiagnosticTestResult.fromString(homeButton), ExternalDiagnosticTestResult.fromString(ringerOn),
    ExternalDiagnosticTestResult.fromString(ringerOff), ExternalDiagnosticTestResult.fromString(actionButton),
    ExternalDiagnosticTestResult.fromString(captureButton),
    ExternalDiagnosticTestResult.fromString(faceId), this.faceIdDescription, ExternalDiagnosticTestResult.fromString(touchId),
    ExternalDiagnosticTestResult.fromString(mic), ExternalDiagnosticTestResult.fromString(accelGyro), ExternalDiagnosticTestResult.fromString(hallEffect), this.buttonEvent,
    this.buttonValue, ExternalDiagnosticTestResult.fromString(wirelessCharge), other = ExternalDiagnosticTestResult.fromString(other),
    otherDescription = this.otherDescription
)

/**
 * mapNotNull drops every button string that IosButtons.fromStringEnum turns into null, so the
 * result can be shorter than the input. For example, three strings with one unrecognised become
 * two buttons. A null list stays null rather than becoming empty.
 */
fun DeviceCapabilitiesInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo.IOS = com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo.IOS(
    this.hasTelephony, this.hasVolumeButtons, this.hasAmbientLightSensor, this.hasVibrator, this.hasMic,
    this.hasWirelessCharge, this.hasLEDFlash, this.hasBattery, this.hasAccelGyro, this.hasProximitySensor,
    this.hasNFC, this.has3DTouch, this.hasFrontCamera, this.hasBackCamera, this.hasScreen, this.hasSpeaker,
    this.hasAudioJack, this.isDualSIM, DeviceType.fromStringEnum(deviceType), this.hasTouchID,
    this.hasFaceID, this.hasRingerSwitch, this.hasActionButton, this.hasCaptureButton, this.hasMagneticSensor,
    this.hasTristar, this.hasFrontIRCamera, this.hasFrontIRProjector, this.hasHomeButton, this.hasTelephotoCamera,
    this.hasUltraWideCamera, this.buttons?.mapNotNull { IosButtons.fromStringEnum(it) }, this.osNotSupported,
    this.sim1IsEmbedded, this.sim2IsEmbedded
)

fun DeviceManualDiagnosticsInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.IOS = com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.IOS(
    this.totalTests, this.totalSucceededTests, ManualTestResult.fromString(this.vibrator),
    ManualTestResult.fromString(this.speaker), ManualTestResult.fromString(this.lcd),
    ManualTestResult.fromString(this.wirelessCharging), ManualTestResult.fromString(this.touchscreen),
    ManualTestResult.fromString(this.ledFlash), ManualTestResult.fromString(this.mic)
)

fun DevicePartsVerificationInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DevicePartsVerificationInfo = com.ralrovio.iosdevicetester.DevicePartsVerificationInfo(
    IosPartVerificationResult.fromString(this.fingerPrint), this.fingerPrintFactorySerialNumber,
    this.fingerPrintSerialNumber, IosPartVerificationResult.fromString(this.frontCamera),
    this.frontCameraFactorySerialNumber, this.frontCameraSerialNumber,
    IosPartVerificationResult.fromString(this.backCamera), this.backCameraFactorySerialNumber,
    this.backCameraSerialNumber, IosPartVerificationResult.fromString(this.battery),
    this.batteryFactorySerialNumber, this.batterySerialNumber, IosPartVerificationResult.fromString(screen),
    this.screenFactorySerialNumber, this.screenSerialNumber
)

fun DeviceOptionsInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceOptionsInfo = com.ralrovio.iosdevicetester.DeviceOptionsInfo(
    this.isActivated, this.isAssistiveTouchEnabled, this.isLanguageSpanish, this.isLanguageEnglish
)

/**
 * A null udid becomes an empty string here, so the repository key is never null. Only the listed
 * sections are carried over; manual and external diagnostics from the graph model are not passed
 * into DeviceTestDataRepository.
 */
fun DeviceTest.IOS.toDataRepository(): com.ralrovio.checkin.presentation.device.DeviceTestDataRepository =
    com.ralrovio.checkin.presentation.device.DeviceTestDataRepository(
        this.deviceBasicInfo.udid ?: "",
        this.deviceBasicInfo.toIOSDataRepository(),
        this.deviceStatusInfo.toIOSDataRepository(),
        this.deviceBatteryStatusInfo.toIOSDataRepository(),
        this.deviceAccountLocksInfo.toIOSDataRepository(),
        this.devicePartsVerificationInfo.toIOSDataRepository(),
        this.deviceInternalDiagnosticsInfo.toIOSDataRepository(),
        this.deviceCapabilitiesInfo.toIOSDataRepository(),
        this.deviceOptionsInfo.toIOSDataRepository(),
        this.totalEmptyKeys
    )

interface DeviceTestComponent {
    // The manual, external and internal tests each take a ComponentContext from the caller.
    // startDeviceTest takes none.
    fun startManualTest(componentContext: ComponentContext)
    fun startExternalTest(componentContext: ComponentContext)
    fun startInternalTest(componentContext: ComponentContext)
    fun startDeviceTest()

    // This holds the current screen state; collectors receive the latest value first and then
    // every change after it.
    val state: StateFlow<DeviceTestComponent.State>
    val shouldRequestTypecCable: StateFlow<Boolean>

    // The owner implements this listener to receive back navigation and notice that a test has
    // completed.
    interface ModelListener {
        fun onBackClicked()
        fun didCompleteTest()
    }

    // BasicInfo is an object with no expansion flag. Each other section carries its own isExpanded
    // value inside the section object.
    sealed class ScreenSection {
        object BasicInfo: ScreenSection()
        data class ScreenStatus(val isExpanded: Boolean): ScreenSection()
        data class BatteryStatus(val isExpanded: Boolean): ScreenSection()
        data class PartsVerification(val isExpanded: Boolean): ScreenSection()
        data class InternalDiagnosticStatus(val isExpanded: Boolean): ScreenSection()
    }

    // This is one immutable snapshot of every section shown on the test screen.
    // activateDeviceWhenConnect and factoryResetDeviceAfterDiagnostic are nullable, so null is a
    // third state distinct from false.
    data class State(
        val udid: String?,
        val activateDeviceWhenConnect: Boolean?,
        val factoryResetDeviceAfterDiagnostic: Boolean?,
        val deviceBasicInfo: DeviceBasicInfo,
        val deviceStatusInfo: DeviceStatusInfo,
        val deviceBatteryStatusInfo: DeviceBatteryStatusInfo,
        val deviceCapabilitiesInfo: DeviceCapabilitiesInfo,
        val devicePartsVerificationInfo: DevicePartsVerificationInfo,
        val deviceOptionsInfo: DeviceOptionsInfo,
        val deviceInternalDiagnosticsInfo: DeviceInternalDiagnosticsInfo,
        val deviceManualDiagnosticsInfo: DeviceManualDiagnosticsInfo,
        val deviceExternalDiagnosticsInfo: DeviceExternalDiagnosticsInfo,
        val isSkeleton: Boolean,
        val screenSection: ScreenSection,
        val totalEmptyKeys: Int
    )

    // Dependencies groups everything the component needs from outside: repositories, connection
    // callbacks and the commands that finish a test.
    interface Dependencies {
        val isRooted: Boolean
        val deviceTestingRepository: DeviceTestingRepository
        val deviceSocketRepository: DeviceSocketRepository

        fun canExecuteCommand(): Boolean
        fun performFinishTest()
        fun stopObservation()
        fun deviceTestDidComplete()
        fun setOnDidConnectDevice(didConnectDevice: () -> Unit)
        fun setOnDidDisconnectDevice(didDisconnectDevice: () -> Unit)
        fun setOnStateDidChange(stateDidChange: (isReady: Boolean) -> Unit)
        fun unregisterNotifications(deviceConnectedId: String?)
        fun isLoggedInCheckIN(): Boolean
        /**
         * Being an operator, this lets an existing Dependencies instance be called with a
         * DeviceSettingsRepository as if it were a function.
         */
        operator fun invoke(deviceSettingsRepository: DeviceSettingsRepository)

        /**
         * With this companion invoke, `DeviceTestComponent.Dependencies(context)` builds a
         * DeviceTestComponentDependencies from the global check-in context.
         */
        companion object {
            operator fun invoke(context: CheckInGlobalContext): DeviceTestComponentDependencies = DeviceTestComponentDependencies(context)
        }
    }
}

/**
 * The factory shares the interface name, so call sites read like a constructor while
 * DeviceTestComponentImpl stays out of their signatures. The two nullable flags are passed through
 * unchanged and show up again in State.
 */
fun DeviceTestComponent(
    isSkeleton: Boolean,
    context: ComponentContext,
    dependencies: DeviceTestComponent.Dependencies,
    deviceTestData: DeviceTestDataRepository,
    activateDeviceWhenConnect: Boolean?,
    factoryResetDeviceAfterDiagnostic: Boolean?
): DeviceTestComponent = DeviceTestComponentImpl(
    isSkeleton = isSkeleton,
    componentContext = context,
    dependencies = dependencies,
    deviceTestData = deviceTestData,
    activateDeviceWhenConnect = activateDeviceWhenConnect,
    factoryResetDeviceAfterDiagnostic = factoryResetDeviceAfterDiagnostic
)
