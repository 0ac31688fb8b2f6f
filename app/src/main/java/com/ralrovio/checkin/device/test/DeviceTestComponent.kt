/*
 * Declares the contract of a Decompose component that runs an iOS device test session, plus the
 * mappers that move device data between two model families. The UI reads immutable snapshots
 * (State, TestStatusState, DeviceState and the diagnostics infos) as Value streams from Model and
 * calls back through the Events methods. The component reports to its parent only by passing
 * Output objects to Dependencies.output. The toGraphModel extensions turn iosdevicetester types
 * into the com.adcentral.client models, storing each enum as its name string. The
 * toIOSDataRepository extensions parse those strings back with fromStringEnum or fromString, and
 * toDataRepository bundles the results into one DeviceTestDataRepository.
 */
package com.ralrovio.checkin.device.test

import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.client.model.device.DeviceTest
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.TestStatus
import kotlin.time.Duration
import kotlinx.coroutines.Job
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import com.adcentral.client.model.device.DeviceAccountLocksInfo
import com.adcentral.client.model.device.DeviceBasicInfo
import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceInternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceOptionsInfo
import com.adcentral.client.model.device.DevicePartsVerificationInfo
import com.adcentral.client.model.device.DeviceStatusInfo
import com.arkivanov.decompose.ComponentContext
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
import com.ralrovio.iosdevicetester.SimStatus
import com.ralrovio.iosdevicetester.SimTrayStatus

/**
 * Public face of the test screen; callers get an instance only from the DeviceTestComponent
 * factory at the end of this file, which hides the implementation class.
 */
interface DeviceTestComponent {
	/**
	 * Single object the UI holds: it carries both the observable state streams and the event
	 * handlers, because Model extends Events.
	 */
	val model: Model

	/**
	 * Messages sent upward through Dependencies.output, so the parent can react to disconnects,
	 * cancellation, dialogs and fresh data without reading this component's state.
	 */
	sealed class Output {
		data object DeviceDisconnectedWhenTesting : Output()
		data object Cancel : Output()

		/**
		 * The options and activation outcomes come in error and success pairs, each with a title
		 * and a message string; the class alone says which case it was.
		 */
		class DeviceOptionsError(val title: String, val message: String): Output()
		class DeviceOptionsSuccess(val title: String, val message: String): Output()

		class DeviceActivationError(val title: String, val message: String): Output()
		class DeviceActivationSuccess(val title: String, val message: String): Output()

		/**
		 * Has the same title and message shape as the option and activation outputs, but is its
		 * own type, so a parent matching on Output can tell it apart.
		 */
		class TestReadySkeleton(val title: String, val message: String): Output()

		/**
		 * Lets the parent follow whether a test run is in progress; active mirrors the meaning of
		 * State.isTestingActive.
		 */
		class IsTesting(val active: Boolean): Output()

		/**
		 * Fields match the three passcode fields of State by name. passcodeNewValue is nullable,
		 * so "no new value" stays separate from true and false.
		 */
		class UpdatePasscodeData(
			val passcodeRequiresDeviceLocked: Boolean,
			val passcodeUpdated: Boolean,
			val passcodeNewValue: Boolean?
		): Output()

		/**
		 * Both this and UpdateTestSkeletonData carry the same DeviceTestDataRepository type; only
		 * the Output subclass tells the parent whether the data is full or skeleton.
		 */
		class UpdateTestData(val testData: DeviceTestDataRepository): Output()
		/**
		 * Carries the raw iosdevicetester model instead of the graph model, unlike the Value
		 * streams in Model.
		 */
		class UpdateExternalDiagnosticData(
			val externalDiagnosticData: com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.IOS
		): Output()
		class UpdateManualTestsData(val manualTestsData: com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.IOS): Output()
		class UpdateTestSkeletonData(val testSkeletonData: DeviceTestDataRepository): Output()
	}

	/**
	 * Pass/fail or progress for each step. Every field defaults to SUCCESS, so TestStatusState()
	 * reports every step as passed until an update changes a field through copy.
	 */
	data class TestStatusState(
		val deviceInfoStatus: TestStatus = TestStatus.SUCCESS,
		val deviceStatus: TestStatus = TestStatus.SUCCESS,
		val batteryStatus: TestStatus = TestStatus.SUCCESS,
		val accountLocks: TestStatus = TestStatus.SUCCESS,
		val originalPartsTestId: TestStatus = TestStatus.SUCCESS,
		val osVisualTestId: TestStatus = TestStatus.SUCCESS,
		val deviceCapabilities: TestStatus = TestStatus.SUCCESS,
		val deviceOptions: TestStatus = TestStatus.SUCCESS,
		// Sensor steps marked LOADING by DeviceTestCollector's skeleton pass.
		val wifiTest: TestStatus = TestStatus.SUCCESS,
		val bluetoothTest: TestStatus = TestStatus.SUCCESS,
		val gps: TestStatus = TestStatus.SUCCESS,
		val gyroscopeTest: TestStatus = TestStatus.SUCCESS,
		val microphoneTest: TestStatus = TestStatus.SUCCESS,
		val magnetometerTest: TestStatus = TestStatus.SUCCESS,
		val touchDisplay: TestStatus = TestStatus.SUCCESS,
		val vibration: TestStatus = TestStatus.SUCCESS
	)

	/**
	 * Immutable snapshot of the screen. Changes are expected to go through copy, so each change
	 * emits a new object on Model.state.
	 */
	data class State(
		val loading: Boolean = false,
		val test: DeviceTest.IOS = DeviceTest.IOS(),
		val isTestingActive: Boolean = false,
		val testingJobs: MutableList<Job> = mutableListOf(),
		val readDeviceUDID: String = "",
		val habilitateManualTestsButtons: Boolean = false,
		val showActivationAlert: Boolean = false,
		val showFactoryResetAlert: Boolean = false,
		val showInputCredentialsAlert: Boolean = false,
		val linkedId: String = "",
		val setupProgress: Int = 10,
		val eraseProgress: Int = 10,
		val eraseDeviceWhenSave: Boolean = false,
		val wrongEmailOrPassword: Boolean = false,
		val factoryResetChangedByDeviceOptions: Boolean = false,
		val factoryResetStarted: Boolean = false,
		val allowActivateDevice: Boolean = true,
		val mdmRequiresActivation: Boolean = false,
		val passcodeRequiresDeviceLocked: Boolean = false,
		val passcodeUpdated: Boolean = false,
		val passcodeNewValue: Boolean? = null,
		val partsVerificationAvailableKeys: Int = 0,
		val showInputWifi: Boolean = false,
		val wifiSsid: String = "",
		val wifiPassword: String = "",
		val wifiSettingsExist: Boolean = false,
		val wrongWifiSsidOrWifiPassword: Boolean = false,
		val activateAfterWifi: Boolean = true,
		val skipSetupFirst: Boolean = false,
		val setupIsCompleted: Boolean = false,
		val showActivationManualAlert: Boolean = false,
		val timeActivationStart: Instant = Clock.System.now(),
		val timeActivationLeft: Duration = Duration.ZERO,
		val timeActivationEnd: Instant = Clock.System.now(),
		// Skeleton mode follows watchTest responses until the full test arrives.
		val skeleton: Boolean = false,
		val isErasing: Boolean = false,
		val deviceOptionsErrorCallback: Boolean = false,
		val waitingCheckRecheckWifiConnection: Boolean = false,
		val aux: Boolean = false,
		val uuid: String = "",
		val isLoading: Boolean = false,
		val skipAfterActivation: Boolean = false,
		val showContentFromActivationScreen: Boolean = false,
		val deviceActivated: Boolean = false,
		val factoryResetDeviceAfterDiagnostic: Boolean = false
	)

	/**
	 * Three lifecycle phases for the connected device. Its DeviceDisconnectedWhenTesting shares a
	 * name with an Output object, but the two are separate types.
	 */
	sealed class DeviceState {
		data object DeviceTesting : DeviceState()
		data object DeviceDisconnectedWhenTesting : DeviceState()
		data object DeviceTestFinished : DeviceState()
	}

	/**
	 * Everything the component needs from outside: the output callback that delivers Output
	 * objects, plus the repositories and presentation object it works with.
	 */
	interface Dependencies {
		val output: (output: Output) -> Unit
		val deviceDataRepository: DeviceDataRepository
		val deviceDataPresentation: DeviceDataPresentation
		val utilRepository: UtilRepository
	}

	/**
	 * Calls the UI makes into the component. The suspend functions must be called from a
	 * coroutine, so a caller needs a scope such as the UI's own.
	 */
	interface Events {
		fun onActivateAssistiveTouch(buttonActivated: Boolean)
		suspend fun onRestart()
		suspend fun onShutdown()
		suspend fun onActivate()
		suspend fun onActivateWithCredentials(email: String, password: String)
		fun onHideActivationAlert()
		fun onHideInputCredentialsAlert()
		suspend fun onDeactivate()
		fun onSetEraseDeviceWhenSave(erase: Boolean)
		suspend fun onCheckEraseDeviceWhenSave()
		suspend fun onConfirmErase()
		fun onManualTestRequest(test: ManualTest, play: Boolean)
		fun onChangeManualTests(manualTest: ManualTest, result: ManualTestResult)
		fun onCancel()
		fun onRetry()
		fun onStopJobs()
		fun onUpdateManualTestButtons(stopped: Boolean)
		fun onHideInputWifiAlert()
		/**
		 * deviceBasicInfo is passed with the Wi-Fi credentials, so the handler can act on the
		 * device it identifies. save is a plain flag handed through to the handler.
		 */
		suspend fun onSetWifi(
			deviceBasicInfo: com.ralrovio.iosdevicetester.DeviceBasicInfo.IOS,
			ssid: String,
			password: String,
			save: Boolean
		)
		suspend fun onContinueWithoutWifi(
			deviceBasicInfo: com.ralrovio.iosdevicetester.DeviceBasicInfo.IOS
		)
		fun onHideManualActivationAlert()
		fun onStopActivationTimer()
	}

	/**
	 * Read side of the component. Each property is a Decompose Value, so the UI can observe it and
	 * be told when a new snapshot replaces the old one.
	 */
	interface Model: Events {
		val state: Value<State>
		val deviceState: Value<DeviceState>
		val testStatusState: Value<TestStatusState>
		/**
		 * These three streams expose the graph models from com.adcentral.client, not the
		 * iosdevicetester types carried by the matching Output classes.
		 */
		val externalDiagnosticsState: Value<DeviceExternalDiagnosticsInfo>
		val batteryUpdaterInfoState: Value<DeviceBatteryStatusInfo>
		val manualTestsInfoState: Value<DeviceManualDiagnosticsInfo>
	}
}

/**
 * Builds the graph model mostly by position, then switches to named arguments from salesRegion on.
 * Enum fields become their name strings through ?.name, so a null enum gives a null string rather
 * than a failure.
 */
fun com.ralrovio.iosdevicetester.DeviceBasicInfo.IOS.toGraphModel(): DeviceBasicInfo =
    DeviceBasicInfo(
        udid, brand, deviceName, modelName, memory, carrier, carrierLockStatus,
        carrierLockStatus2, carrier2, modelNumber, variant,
        mpn, buildVersion, totalMemory, availableMemory, productionDate, imei,
        imei2, serialNumber, color?.name, enclosureColor?.name, bands?.name, salesRegion = salesRegion?.name,
        osVersion = osVersion, carrierLockStatusFromApi = carrierLockStatusFromApi
    )

/**
 * Arguments are positional, so the order here must match the DeviceStatusInfo constructor. Each
 * enum is stored by name, and a null enum gives null.
 */
fun com.ralrovio.iosdevicetester.DeviceStatusInfo.IOS.toGraphModel(): DeviceStatusInfo =
    DeviceStatusInfo(
        activationState?.name, simTray?.name, simCard?.name, simTray2?.name, simCard2?.name, dataWipe, rooted, deviceMode?.name
    )

/**
 * Copies the battery fields as they are. batteryHealth is named, so only that argument is bound by
 * name rather than by position.
 */
fun com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo.IOS.toGraphModel(): DeviceBatteryStatusInfo =
    DeviceBatteryStatusInfo(
        temperature, batteryLevel, chargeTimes, lastUpdated, chargeMode, batteryHealth = batteryHealth
    )

/**
 * Long positional mapping; adding a field to either class means checking the order again. buttons
 * becomes a list of enum names, and a null list stays null.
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

/**
 * Copies the lock flags as they are, passed by position.
 */
fun com.ralrovio.iosdevicetester.DeviceAccountLocksInfo.IOS.toGraphModel(): DeviceAccountLocksInfo =
    DeviceAccountLocksInfo(
        MDM, profileInstalled, passcode, activationLock, iCloud, FMIP
    )

/**
 * The count fields are copied unchanged, and each IC result is turned into its enum name, or null
 * when it is absent.
 */
fun com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo.IOS.toGraphModel(): DeviceInternalDiagnosticsInfo =
    DeviceInternalDiagnosticsInfo(
        totalTest, totalSucceededTests, bluetoothIC?.name, wifiIC?.name, frontCameraIC?.name, backCameraIC?.name, accelGyroIC?.name, ambientLightIC?.name,
        multiTouchIC?.name, nfcIC?.name, biometricsIC?.name, tristarIC?.name, frontIRCameraIC?.name, frontIRProjectorIC?.name, telephotoCameraIC?.name,
        ultraWideCameraIC?.name, gpsIC?.name
    )

/**
 * Converts each part result to its name. The factory serial and current serial strings for each
 * part are passed through unchanged.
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

/**
 * Each manual test result is stored by name, with null kept as null.
 */
fun com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.IOS.toGraphModel(): DeviceManualDiagnosticsInfo =
    DeviceManualDiagnosticsInfo(
        totalTest, totalSucceededTests, vibrator?.name, speaker?.name, lcd?.name,
        wirelessCharging?.name, touchscreen?.name, ledFlash?.name, mic?.name
    )

/**
 * Copies the description, buttonEvent and buttonValue fields as they are. Every result field
 * becomes a name string, and gps is bound by name at the end.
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
    IosEnclosureColor.fromStringEnum(this.enclosureColor),
    IosRegionCode.fromStringEnum(this.salesRegion),
    this.osVersion
)

/**
 * Reverse direction: each stored name string is parsed back into its enum with fromStringEnum. The
 * argument order here differs from toGraphModel because it follows the iosdevicetester
 * constructor.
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
 * The first three flags are positional; MDM, profileInstalled and passcode are named, so only
 * their binding does not depend on order.
 */
fun DeviceAccountLocksInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceAccountLocksInfo.IOS = com.ralrovio.iosdevicetester.DeviceAccountLocksInfo.IOS(
    activationLock, iCloud, FMIP, MDM = MDM, profileInstalled = profileInstalled, passcode = passcode
)

/**
 * Each IC string is parsed with InternalDiagnosticTestResult.fromString, and the totals pass
 * through unchanged. The order follows the iosdevicetester constructor, not the order used in
 * toGraphModel.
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
 * Each button or sensor string is parsed with ExternalDiagnosticTestResult.fromString. The
 * free-text description, buttonEvent and buttonValue fields are copied as they are.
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
 * mapNotNull drops any button name for which fromStringEnum yields null, so the result can be
 * shorter than the input; for example, a list of three names with one unknown name gives two
 * buttons. A null list stays null.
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

/**
 * Each manual result string is parsed back with ManualTestResult.fromString, the same enum the
 * Events methods use for manual tests.
 */
fun DeviceManualDiagnosticsInfo.toIOSDataRepository(): com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.IOS = com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.IOS(
    this.totalTests, this.totalSucceededTests, ManualTestResult.fromString(this.vibrator),
    ManualTestResult.fromString(this.speaker), ManualTestResult.fromString(this.lcd),
    ManualTestResult.fromString(this.wirelessCharging), ManualTestResult.fromString(this.touchscreen),
    ManualTestResult.fromString(this.ledFlash), ManualTestResult.fromString(this.mic)
)

/**
 * Each part result string is parsed with IosPartVerificationResult.fromString, and the serial
 * number strings are copied unchanged.
 */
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
 * Combines the toIOSDataRepository converters above into one DeviceTestDataRepository. A missing
 * UDID becomes an empty string, so the first argument is never null. totalEmptyKeys is passed
 * through unchanged.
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

/**
 * Only public way to build the component. deviceTest is passed on as deviceTestData, and the two
 * nullable flags reach the implementation unchanged, so null there is a separate case from false.
 */
fun DeviceTestComponent(
    isSkeleton: Boolean,
    componentContext: ComponentContext,
    dependencies: DeviceTestComponent.Dependencies,
    deviceTest: DeviceTestDataRepository,
    activateDeviceWhenConnect: Boolean?,
    factoryResetDeviceAfterDiagnostic: Boolean?
): DeviceTestComponent = DeviceTestComponentImpl(
    isSkeleton = isSkeleton,
    context = componentContext,
    dependencies = dependencies,
    deviceTestData = deviceTest,
    activateDeviceWhenConnect = activateDeviceWhenConnect,
    factoryResetDeviceAfterDiagnostic = factoryResetDeviceAfterDiagnostic
)
