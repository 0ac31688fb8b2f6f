/*
 * Runs a diagnostic session for USB-connected iOS devices and publishes its progress as observable
 * values for a UI. At startup it watches the connected-device list. For each USB device it checks
 * pairing and whether a password is required, then runs the repository test with a ten-second
 * limit, fills the summary, publishes a Loaded state and starts collecting button and sensor
 * events. The summary is scored, and the state moves to Finished, either when the UI finishes the
 * test or when no USB device remains after a successful read. All shared data sits in MutableValue
 * holders that private delegating properties read and write, so the UI sees every write.
 */
package com.ralrovio.checkin.device.diagnostic

import androidx.compose.ui.graphics.ImageBitmap
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.device.diagnostic.DeviceDiagnosticComponent.Model
import com.ralrovio.checkin.device.diagnostic.DeviceDiagnosticComponent.State
import com.ralrovio.checkin.device.diagnostic.DeviceDiagnosticComponent.StateEvents
import com.ralrovio.checkin.device.diagnostic.DeviceDiagnosticComponent.StateSummary
import com.ralrovio.checkin.base.compose.imageFromResource
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.iosdevicetester.BatteryInfoPresentation
import com.ralrovio.iosdevicetester.DeviceAccountLocksInfo
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceModel
import com.ralrovio.iosdevicetester.DevicePartsVerificationInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.IosCommands
import com.ralrovio.iosdevicetester.IosDeviceConnectionType
import com.ralrovio.iosdevicetester.IosDeviceTester
import com.ralrovio.iosdevicetester.IosManualTest
import com.ralrovio.iosdevicetester.IosProperties
import com.ralrovio.iosdevicetester.IosPropertiesValues
import com.ralrovio.iosdevicetester.SimTrayStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Members used here but not declared in this class, such as deviceDataRepository and
 * deviceDataPresentation, resolve through the delegated context or dependencies.
 */
internal class DeviceDiagnosticComponentImpl(
    context: ComponentContext,
    dependencies: DeviceDiagnosticComponent.Dependencies,
) : ComponentContext by context,
    DeviceDiagnosticComponent,
    DeviceDiagnosticComponent.Dependencies by dependencies {

    /**
     * Starts as Loading and is then replaced with Verification, Loaded or Finished as the session
     * moves on.
     */
    private val state = MutableValue<State>(State.Loading)

    /**
     * Holds the latest button and sensor results from watchEvents. It is reset to an empty value
     * for each device, and summaryDevice reads whatever it holds when scoring.
     */
    private val iosExternalDiagnosticsState = MutableValue(DeviceExternalDiagnosticsInfo.IOS())

    private val externalDiagnosticsTestInfoState = MutableValue(ExternalDiagnosticTestsPresentation())

    /**
     * Loaded once at construction; nothing in this class replaces the image.
     */
    private val deviceScreenshotState = MutableValue(imageFromResource("screendefault.png"))
    private var batteryUpdaterInfoState = MutableValue(BatteryInfoPresentation())

    private val iosMode = 1
    private val androidMode = 2
    /**
     * Starts in iosMode; only onSwitchMode changes it.
     */
    private val deviceDataModeState = MutableValue(iosMode)

    private val stateEvents = MutableValue(StateEvents())

    private val stateSummary = MutableValue(StateSummary())

    /**
     * Written by diagnoseDevice for each diagnosed device.
     */
    private val stateDeviceNotSupported = MutableValue(false)

    /**
     * Keeps the current device-watching job so that each readDevice call can cancel the previous
     * one and run only one watcher.
     */
    private var readDeviceJob: Job? = null

    //Model
    override val model: Model = object : Model {
        // Every getter hands out a mutable holder typed as a read-only Value, so the UI can
        // observe it but not write to it.
        override val state: Value<State>
            get() = this@DeviceDiagnosticComponentImpl.state

        override val iosExternalDiagnosticsState: Value<DeviceExternalDiagnosticsInfo>
            get() = this@DeviceDiagnosticComponentImpl.iosExternalDiagnosticsState

        override val externalDiagnosticTestsInfoState: Value<ExternalDiagnosticTestsPresentation>
            get() = this@DeviceDiagnosticComponentImpl.externalDiagnosticsTestInfoState

        override val deviceDataModeState: Value<Int>
            get() = this@DeviceDiagnosticComponentImpl.deviceDataModeState

        override val stateSummary: Value<StateSummary>
            get() = this@DeviceDiagnosticComponentImpl.stateSummary

        override val stateDeviceNotSupported: Value<Boolean>
            get() = this@DeviceDiagnosticComponentImpl.stateDeviceNotSupported

        override val stateEvents: Value<StateEvents>
            get() = this@DeviceDiagnosticComponentImpl.stateEvents

        override val deviceScreenshotState: Value<ImageBitmap>
            get() = this@DeviceDiagnosticComponentImpl.deviceScreenshotState

        override val batteryUpdaterInfoState: Value<BatteryInfoPresentation>
            get() = this@DeviceDiagnosticComponentImpl.batteryUpdaterInfoState

        // Restarts device watching but leaves the current state in place until new results arrive.
        override suspend fun onRefreshTest() {
            readDevice()
        }

        // Scores whatever has been collected so far, whether or not any button or sensor events
        // have arrived.
        override suspend fun onFinishTest() {
            summaryDevice()
        }

        // Resets to Loading first, so the UI shows loading while the watcher restarts.
        override suspend fun onRetryTest() {
            data = State.Loading
            readDevice()
        }

        // checked true selects iosMode (1) and false selects androidMode (2); the whole read then
        // restarts.
        override suspend fun onSwitchMode(checked: Boolean) {
            deviceDataMode = if (checked) iosMode else androidMode
            onRetryTest()
        }

        override suspend fun onChangeManualTests(
            values: Map<String, InternalDiagnosticTestResult>,
            test: IosManualTest,
            udid: String,
        ) {
            // Replaces the stored map as a whole rather than merging into it. summaryDevice later
            // counts only the entries marked DAMAGED.
            summaryData = summaryData.copy(manualTestsProblems = values)
        }

        // Sends ERASE through the same repository call that onSetAction uses.
        override suspend fun onConfirmErase(udid: String) {
            deviceDataRepository.setDeviceActions(udid, IosCommands.ERASE)
        }

        override suspend fun onSetAction(udid: String, action: IosCommands) {
            deviceDataRepository.setDeviceActions(udid, action)
        }

        override suspend fun onSetProperty(udid: String, property: IosProperties, value: IosPropertiesValues) {
            deviceDataRepository.setDeviceProperties(udid, property, value)
        }
    }

    /**
     * This and the following properties are shorthand over the holders, so every assignment is
     * published to observers at once.
     */
    private var data: State
        get() = state.value
        set(value) {
            state.value = value
        }

    private var iosData: DeviceExternalDiagnosticsInfo.IOS
        get() = iosExternalDiagnosticsState.value
        set(value) {
            iosExternalDiagnosticsState.value = value
        }

    private var externalDiagnosticData: ExternalDiagnosticTestsPresentation
    get() = externalDiagnosticsTestInfoState.value
    set(value) {
        externalDiagnosticsTestInfoState.value = value
    }

    private var deviceDataMode: Int
    get() = deviceDataModeState.value
    set(value) {
        deviceDataModeState.value = value
    }

    private var summaryData: StateSummary
    get() = stateSummary.value
    set(value) {stateSummary.value = value}

    init {
        // Start test session and loop read the information.
        createDestroyLaunch { readDevice() }
    }

    /**
     * Runs one full test for a device, decides whether it is supported, stores its identity and
     * problems in the summary, publishes Loaded and then starts the event watcher.
     */
    private suspend fun diagnoseDevice(udid: String) = coroutineScope {
        val testInfo = deviceDataRepository.runTest(udid)

        val basicInfo: DeviceBasicInfo.IOS = testInfo.basicInfo
        val batteryStatusInfo: DeviceBatteryStatusInfo.IOS = testInfo.batteryStatusInfo
        val deviceStatusInfo: DeviceStatusInfo.IOS = testInfo.deviceStatusInfo
        val accountLocksInfo: DeviceAccountLocksInfo.IOS = testInfo.accountLocksInfo
        val partsVerificationInfo: DevicePartsVerificationInfo = testInfo.partsVerificationInfo
        val internalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.IOS = testInfo.internalDiagnosticTestsInfo
        val capabilitiesInfo: DeviceCapabilitiesInfo.IOS = testInfo.capabilitiesInfo

        // Keeps only the major version, for example "15.7.2" becomes 15.
        val osVersion = basicInfo.osVersion?.split(".")?.first()?.toInt()
        val deviceModel = basicInfo.modelNumber?.let { DeviceModel.fromString(it) }

        // The two flags overlap, because an unknown model counts as both older and unknown.
        val isOlderDevice = deviceModel == null || deviceModel == DeviceModel.IPHONE_5S
        val deviceUnknown = deviceModel == null

        // Traced cases: OS 11 on IPHONE_5S is unsupported; OS 11 on a recognised newer model is
        // supported; an unknown model is unsupported on any OS; a missing OS version is
        // unsupported.
        val deviceNotSupported = osVersion?.let {
            (it < 12 && isOlderDevice) || deviceUnknown
        } ?: true

        stateDeviceNotSupported.value = deviceNotSupported

        // Both lists are computed now from the test data and stored in the summary, because
        // summaryDevice only reads them back later.
        val deviceWarnings = getDeviceWarnings(basicInfo, accountLocksInfo)
        val internalHardwareProblems = getDeviceInternalHardwareProblems(internalDiagnosticTestsInfo, batteryStatusInfo, deviceStatusInfo)

        // Each copy is a separate write, so observers can see the summary change field by field.
        summaryData = summaryData.copy(device_udid = udid)
        summaryData = summaryData.copy(deviceName = basicInfo.deviceName)
        summaryData = summaryData.copy(imei = basicInfo.imei)
        summaryData = summaryData.copy(deviceColor = basicInfo.color.toString())
        summaryData = summaryData.copy(deviceModel = basicInfo.modelName)
        summaryData = summaryData.copy(internalHardwareProblems = internalHardwareProblems)
        summaryData = summaryData.copy(deviceWarnings = deviceWarnings)

        // Process information and launch signals to UI
        data =
            State.Loaded(
                deviceDataPresentation.basicInfoToPresentation(basicInfo, capabilitiesInfo),
                deviceDataPresentation.deviceStatusToPresentation(deviceStatusInfo, capabilitiesInfo),
                capabilitiesInfo,
                deviceDataPresentation.accountLocksToPresentation(accountLocksInfo),
                deviceDataPresentation.batteryInfoToPresentation(batteryStatusInfo, capabilitiesInfo),
                deviceDataPresentation.partsVerificationToPresentation(partsVerificationInfo, capabilitiesInfo),
                deviceDataPresentation.internalDiagnosticTestsToPresentation(
                    internalDiagnosticTestsInfo,
                    capabilitiesInfo,
                ),
            )

        // The phone's button and sensor results arrive once it has reported them all; they are
        // stored for the screen and the summary. The watcher ends its flow with an exception.
        createDestroyLaunch {
            // catch swallows the exception that ends the flow, so the launched coroutine finishes
            // quietly. Each emission replaces iosData whole and rebuilds the presentation from it.
            deviceDataRepository.watchEvents(udid, capabilitiesInfo).catch { }.collect {
                iosData = it
                externalDiagnosticData = deviceDataPresentation.externalDiagnosticTestsToPresentation(it, capabilitiesInfo)
            }
        }
    }

    /**
     * Publishes the pairing info as a Verification state as a side effect; a null isPaired counts
     * as not paired.
     */
    private suspend fun checkPairing(udid: String): Boolean = coroutineScope {
        val pairingInfo = deviceDataRepository.pairingInfo(udid)
        data = State.Verification(pairingInfo)

        return@coroutineScope pairingInfo.isPaired == true
    }

    /**
     * Asks the repository again rather than reusing checkPairing's result; a null passwordRequired
     * counts as no password.
     */
    private suspend fun checkPasswordRequired(udid: String): Boolean = coroutineScope {
        val pairingInfo = deviceDataRepository.pairingInfo(udid)

        return@coroutineScope pairingInfo.passwordRequired == true
    }

    private suspend fun readDevice() {
        // This flag is local to each call and captured by the collector, so restarting readDevice
        // forgets any earlier successful read.
        var readedDevice = false

        // Cancelling first ensures that an older watcher stops writing state once a new one
        // starts.
        readDeviceJob?.cancel()
        readDeviceJob = createDestroyLaunch {
            // Each emission carries the full current device list, and the whole body below runs
            // again for every emission.
            IosDeviceTester.connectedDevices.map { devices ->
                // Filter valid devices avoiding using wireless devices
                return@map devices.filter { it.connectionType == IosDeviceConnectionType.USB }
            }.collect { devices ->
                devices.forEach { usbDevice ->
                    iosData = DeviceExternalDiagnosticsInfo.IOS()
                    // Clearing these before the pairing check keeps results from an earlier device
                    // out of this device's summary.
                    externalDiagnosticData = ExternalDiagnosticTestsPresentation()

                    // The scope lets return@coroutineScope skip just this device when it is not
                    // paired.
                    coroutineScope {
                        if (!checkPairing(usbDevice.udid)) {
                            return@coroutineScope
                        }
                        if (checkPasswordRequired(usbDevice.udid)) {
                            // When a password is required the device is left in Verification and
                            // no diagnosis is started.
                            data = State.Verification()
                        }
                        else {
                            // The diagnosis runs in its own coroutine so that collection of the
                            // device list continues. With several USB devices, each diagnosis
                            // writes the same shared state.
                            createDestroyLaunch {
                                launch {
                                    // If the diagnosis takes longer than 10 seconds, the state
                                    // falls back to Loading.
                                    val diagnosed = withTimeoutOrNull<Unit>(10000L) {
                                        diagnoseDevice(usbDevice.udid)
                                        // Set only when diagnoseDevice finishes within the limit,
                                        // so a timed-out run never leads to a summary.
                                        readedDevice = true
                                    }
                                    // withTimeoutOrNull returns Unit when the block completes and
                                    // null on timeout.
                                    if (diagnosed == null) data = State.Loading
                                }
                            }
                        }
                    }

                }
                // The list was already filtered to USB devices, so this is true exactly when the
                // list is empty.
                val noUsbDevice = devices.none { it.connectionType == IosDeviceConnectionType.USB }
                // When the device is unplugged after a successful read, the summary is built once
                // and the flag is cleared.
                if (readedDevice && noUsbDevice) {
                    summaryDevice()
                    readedDevice = false
                }
                // Back to Loading when no USB device is connected and no successful read is
                // pending.
                if (!readedDevice && noUsbDevice) data = State.Loading
            }
        }
    }

    /**
     * Builds the problem list and score from the stored summary and the current event results.
     * Example: internal ["Battery"], external ["Volume Up", "Touch ID"] and no damaged manual
     * tests give 3 problems, so the score is 100 - 10 - 10 - (3 + 10) = 67.
     */
    private suspend fun summaryDevice() = coroutineScope {
        var testingScore = 100
        val deviceProblems = mutableListOf<String>()

        val deviceWarnings = summaryData.deviceWarnings
        val manualTestsProblems = summaryData.manualTestsProblems
        val internalHardwareProblems = summaryData.internalHardwareProblems

        // Reads iosData as it stands at this moment, so events that arrive later do not affect
        // this summary.
        val externalHardwareProblems = getDeviceExternalHardwareProblems()

        deviceProblems.clear()

        internalHardwareProblems.forEach { internalHardwareProblem -> deviceProblems.add(internalHardwareProblem) }
        externalHardwareProblems.forEach { externalProblem -> deviceProblems.add(externalProblem) }
        // Only manual results marked DAMAGED count, and each is listed under its map key.
        manualTestsProblems.forEach { manualTestProblem ->
            if (manualTestProblem.value == InternalDiagnosticTestResult.DAMAGED) deviceProblems.add(
                manualTestProblem.key
            )
        }

        if (internalHardwareProblems.isNotEmpty()) testingScore -= 10
        if (externalHardwareProblems.isNotEmpty()) testingScore -= 10
        if (deviceProblems.size > 0) testingScore -= deviceProblems.size + 10
        // With no problems and no warnings the score is set back to a full 100.
        if (deviceProblems.size == 0 && deviceWarnings.size == 0) testingScore = 100

        summaryData = summaryData.copy(deviceProblems = deviceProblems)
        summaryData = summaryData.copy(testingScore = testingScore)

        data = State.Finished
    }

    /**
     * Builds the human-readable warning lines from memory and account-lock data.
     */
    private fun getDeviceWarnings(basicInfo: DeviceBasicInfo.IOS, accountLocksInfo: DeviceAccountLocksInfo.IOS): List<String> {
        val deviceWarnings = mutableListOf<String>()

        // Warns only when both values are present. Example: memory 4 and available 0.5 leaves
        // under 1.0 available and raises the warning.
        val memoryWarning = if (basicInfo.memory != null && basicInfo.availableMemory != null) {
            (basicInfo.availableMemory ?: 0.0) < 1.0
        }
        else false

        // A null lock flag counts as no lock; only an explicit true raises a warning.
        val icloudWarning = accountLocksInfo.iCloud == true
        val passcodeWarning = accountLocksInfo.passcode == true
        val mdmWarning = accountLocksInfo.MDM == true

        if (memoryWarning) deviceWarnings.add("- The available memory is Low")
        if (icloudWarning) deviceWarnings.add("- This device has a icloud account linked")
        if (passcodeWarning) deviceWarnings.add("- This device has a passcode configured")
        if (mdmWarning) deviceWarnings.add("- This device is enrolled to organization")

        return deviceWarnings
    }

    private fun getDeviceInternalHardwareProblems(
        internalDiagnosticInfo: DeviceInternalDiagnosticsInfo.IOS,
        batteryInfo: DeviceBatteryStatusInfo.IOS,
        deviceStatusInfo: DeviceStatusInfo.IOS
    ): List<String> {
        val internalHardwareProblems = mutableListOf<String>()

        // Any missing battery value counts as a problem. Examples: health 65 is below 70,
        // temperature 4100 is above 4000, and chargeTimes 0 fails the positive check; each of
        // these flags the battery.
        val batteryHealthProblem = batteryInfo.batteryHealth?.let { it < 70 } ?: true
        val batteryTemperatureProblem = batteryInfo.temperature?.let { it > 4000 } ?: true
        val batteryChargeTimesProblem = batteryInfo.chargeTimes?.let { it <= 0 } ?: true
        val batteryProblem = batteryHealthProblem || batteryTemperatureProblem || batteryChargeTimesProblem

        // Only an ABSENT tray is flagged; any other status passes.
        val simTrayProblem = deviceStatusInfo.simTray == SimTrayStatus.ABSENT

        // Each chip reported as DAMAGED adds its label, in this fixed order, ahead of Battery and
        // SIM Tray.
        if (internalDiagnosticInfo.nfcIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("NFC")
        if (internalDiagnosticInfo.bluetoothIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("Bluetooth")
        if (internalDiagnosticInfo.wifiIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("WiFi")
        if (internalDiagnosticInfo.backCameraIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("Back Camera")
        if (internalDiagnosticInfo.frontCameraIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("Front Camera")
        if (internalDiagnosticInfo.tristarIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("Tristar")
        if (internalDiagnosticInfo.accelGyroIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("Accel/Gyro")
        if (internalDiagnosticInfo.ambientLightIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("AmbientLight")
        if (internalDiagnosticInfo.multiTouchIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("3D Touch")
        if (internalDiagnosticInfo.ultraWideCameraIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("Ultrawide Camera")
        if (internalDiagnosticInfo.telephotoCameraIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("Telephoto Camera")
        if (internalDiagnosticInfo.frontIRProjectorIC == InternalDiagnosticTestResult.DAMAGED) internalHardwareProblems.add("Front IR Projector")

        if (batteryProblem) internalHardwareProblems.add("Battery")
        if (simTrayProblem) internalHardwareProblems.add("SIM Tray")

        return internalHardwareProblems
    }

    /**
     * Any result other than PASS counts as a failure, so tests the phone has not reported yet
     * appear as problems.
     */
    private fun getDeviceExternalHardwareProblems(): List<String> {
        val externalHardwareProblems = mutableListOf<String>()

        // The ringer switch passes only when both its on and off tests passed.
        if (iosData.ringerOn != ExternalDiagnosticTestResult.PASS || iosData.ringerOff != ExternalDiagnosticTestResult.PASS) externalHardwareProblems.add("Ringer Switch")
        if (iosData.volumeUp != ExternalDiagnosticTestResult.PASS) externalHardwareProblems.add("Volume Up")
        if (iosData.volumeDown != ExternalDiagnosticTestResult.PASS) externalHardwareProblems.add("Volume Down")
        if (iosData.touchscreen != ExternalDiagnosticTestResult.PASS) externalHardwareProblems.add("Touch Screen")
        if (iosData.audioJack != ExternalDiagnosticTestResult.PASS) externalHardwareProblems.add("Audio jack")
        if (iosData.homeButton != ExternalDiagnosticTestResult.PASS) externalHardwareProblems.add("Home Button")
        if (iosData.powerButton != ExternalDiagnosticTestResult.PASS) externalHardwareProblems.add("Power Button")
        if (iosData.touchId != ExternalDiagnosticTestResult.PASS) externalHardwareProblems.add("Touch ID")
        if (iosData.faceId != ExternalDiagnosticTestResult.PASS) externalHardwareProblems.add("Face ID")
        if (iosData.proximity != ExternalDiagnosticTestResult.PASS) externalHardwareProblems.add("Proximity Sensor")

        return externalHardwareProblems
    }

}
