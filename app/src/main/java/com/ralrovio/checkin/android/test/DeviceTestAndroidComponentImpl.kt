/*
 * Runs one Android device diagnostic session as a Decompose component, holding each piece of
 * UI-facing state in its own MutableValue that `model` exposes read-only and that the parent hears
 * about through `output`. The constructor starts coroutines that watch connected devices, logcat
 * events, input events and the battery, and each folds new readings into that state. Manual test
 * results build up in one mutable tester object, which is re-projected into a graph model with
 * totals from deviceDataPresentation after every change. The factory reset runs through
 * eraseDevice, which installs and starts a helper app or falls back to fastboot, and then
 * waitForFactoryResetCompleted polls the `factoryResetCompleted` flag for up to 30 seconds.
 * stopJobs cancels only the jobs recorded in `data.testingJobs`.
 */
package com.ralrovio.checkin.android.test

import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.decompose.value.update
import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.device.toAndroidDataRepository
import com.ralrovio.checkin.device.toGraphModel
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * In skeleton mode no diagnostic, input or battery jobs start, and manual requests go to
 * manualTestSkeletonRequest. The device-list watcher and the `IsTesting(true)` output run in both
 * modes.
 */
internal class DeviceTestAndroidComponentImpl(
    isSkeleton: Boolean,
    context: ComponentContext,
    dependencies: DeviceTestAndroidComponent.Dependencies,
    deviceTestData: AndroidDeviceTestDataRepository,
    factoryResetDeviceAfterDiagnostic: Boolean?,
) : DeviceTestAndroidComponent,
    ComponentContext by context,
    DeviceTestAndroidComponent.Dependencies by dependencies {

    override val model: DeviceTestAndroidComponent.Model

    /**
     * Each private MutableValue below has an internal or private property wrapper. Its setter
     * replaces the whole value through `update`, so observers of `model` are notified on every
     * assignment. That includes reassigning an equal copy.
     */
    private val state = MutableValue(DeviceTestAndroidComponent.State())
    internal var data: DeviceTestAndroidComponent.State
        get() = state.value
        set(value) {
            state.update {
                value
            }
        }

    private val deviceState = MutableValue<DeviceTestAndroidComponent.DeviceState>(DeviceTestAndroidComponent.DeviceState.DeviceTesting)
    internal var deviceData: DeviceTestAndroidComponent.DeviceState
        get() = deviceState.value
        set(value) {
            deviceState.update {
                value
            }
        }

    private val manualTestsInfoState = MutableValue(DeviceManualDiagnosticsInfo())
    private var manualTestsInfo: DeviceManualDiagnosticsInfo
        get() = manualTestsInfoState.value
        set(value) {
            manualTestsInfoState.update {
                value
            }
        }
    /**
     * A tester-side object whose fields are assigned in place. It is not observable, so every
     * change must be followed by reassigning `manualTestsInfo`, which publishes the graph model,
     * and by emitting UpdateManualTestsData to the parent.
     */
    private val manualTestsInfoData = com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.Android()

    private val stateSummary = MutableValue(AndroidDeviceSummary())
    internal var summaryData: AndroidDeviceSummary
        get() = stateSummary.value
        set(value) {
            stateSummary.update {
                value
            }
        }

    /**
     * The setter is private, so other classes can only read this. Its deviceCapabilitiesInfo
     * supplies the capabilities for onChangeManualTests in skeleton mode.
     */
    private val checkInTestDataSkeletonState = MutableValue(AndroidDeviceTestDataRepository())
    internal var testSkeletonData: AndroidDeviceTestDataRepository
        get() = checkInTestDataSkeletonState.value
        private set(value) {
            checkInTestDataSkeletonState.update {
                value
            }
        }

    private val externalDiagnosticsState = MutableValue(DeviceExternalDiagnosticsInfo())
    internal var externalDiagnosticTest: DeviceExternalDiagnosticsInfo
        get() = externalDiagnosticsState.value
        set(value) {
            externalDiagnosticsState.update { value }
        }

    private val batteryUpdaterInfoState = MutableValue(DeviceBatteryStatusInfo())
    private var batteryUpdaterInfo: DeviceBatteryStatusInfo
        get() = batteryUpdaterInfoState.value
        set(value) {
            batteryUpdaterInfoState.update { value }
        }

    init {
        // The constructor flag is copied into State so that observers of `model.state` can tell
        // skeleton mode apart.
        data = data.copy(isSkeleton = isSkeleton)

        resumePauseLaunch {
            // DeviceListCollector receives this component, the repository and the reset flag for
            // every emission of connected devices. This launch is not added to testingJobs, so
            // stopJobs leaves it running.
            AndroidDeviceTester.getConnectedDevices()
                .collect(DeviceListCollector(this@DeviceTestAndroidComponentImpl, deviceTestData, factoryResetDeviceAfterDiagnostic))
        }

        if (!isSkeleton)
            // `+=` appends the job to the list held by the current State object instead of
            // assigning a new State. Later `data.copy` calls carry that list forward, which is how
            // stopJobs finds these three jobs.
            data.testingJobs += createDestroyLaunch { startExternalDiagnostics(deviceTestData, deviceTestData.deviceCapabilitiesInfo) }

        if (!isSkeleton)
            data.testingJobs += createDestroyLaunch { startInputEventsUpdater(deviceTestData, deviceTestData.deviceCapabilitiesInfo) }

        if (!isSkeleton)
            data.testingJobs += createDestroyLaunch { startBatteryUpdater(deviceTestData.uuid) }

        // Sent even in skeleton mode. Only non-skeleton sessions also push the repository with
        // UpdateTestData.
        output(DeviceTestAndroidComponent.Output.IsTesting(true))

        if (!isSkeleton)
            output(
                DeviceTestAndroidComponent.Output.UpdateTestData(
                    deviceTestData
                )
            )

        // Callers get plain Value views of the holders, so all writes go through this class's
        // property setters.
        model = object : DeviceTestAndroidComponent.Model {
            override val state: Value<DeviceTestAndroidComponent.State>
                get() = this@DeviceTestAndroidComponentImpl.state
            override val deviceState: Value<DeviceTestAndroidComponent.DeviceState>
                get() = this@DeviceTestAndroidComponentImpl.deviceState
            override val externalDiagnosticsState: Value<DeviceExternalDiagnosticsInfo>
                get() = this@DeviceTestAndroidComponentImpl.externalDiagnosticsState
            override val batteryUpdaterInfoState: Value<DeviceBatteryStatusInfo>
                get() = this@DeviceTestAndroidComponentImpl.batteryUpdaterInfoState
            override val manualTestsInfoState: Value<DeviceManualDiagnosticsInfo>
                get() = this@DeviceTestAndroidComponentImpl.manualTestsInfoState

            override suspend fun onRestart() {

            }

            override suspend fun onShutdown() {

            }

            override suspend fun onActivate() {

            }

            override suspend fun onDeactivate() {

            }

            override fun onActivateAssistiveTouch(buttonActivated: Boolean) {

            }

            // Each request starts its own createDestroyLaunch that is not recorded in testingJobs,
            // so stopJobs does not cancel it.
            override fun onManualTestRequest(test: ManualTest, play: Boolean) {
                if (!isSkeleton)
                    createDestroyLaunch { manualTestRequest(deviceTestData, test, play) }
                else
                    createDestroyLaunch { manualTestSkeletonRequest(test, play) }
            }

            override fun onChangeManualTests(manualTest: ManualTest, result: ManualTestResult) {
                // ManualTest values not listed here leave manualTestsInfoData unchanged. Totals,
                // problems and output are still recomputed and sent below.
                when (manualTest) {
                    ManualTest.VIBRATOR -> manualTestsInfoData.vibrator = result
                    ManualTest.SPEAKER -> manualTestsInfoData.speaker = result
                    ManualTest.LCD -> manualTestsInfoData.lcd = result
                    ManualTest.WIRELESS_CHARGE -> manualTestsInfoData.wirelessCharging = result
                    ManualTest.TOUCHSCREEN -> manualTestsInfoData.touchscreen = result
                    ManualTest.LED_FLASH -> manualTestsInfoData.ledFlash = result
                    ManualTest.MIC -> manualTestsInfoData.mic = result
                    ManualTest.FRONT_CAMERA -> manualTestsInfoData.frontCamera = result
                    ManualTest.BACK_CAMERA -> manualTestsInfoData.backCamera = result
                    else -> {}
                }

                // Totals and hardware problems are judged against the capabilities of whichever
                // repository backs the current mode.
                val capabilitiesInfo =
                    if (!isSkeleton) deviceTestData.deviceCapabilitiesInfo
                    else testSkeletonData.deviceCapabilitiesInfo

                // Totals come from the presentation layer rather than being counted here, so
                // capability rules about which tests apply stay in one place.
                val testsPresentation = deviceDataPresentation.manualTestsToPresentation(
                    manualTestsInfo = manualTestsInfoData,
                    deviceCapabilitiesInfo = capabilitiesInfo
                )

                // Publishes the graph form to `manualTestsInfoState`. The parent receives the
                // tester form with the same totals through output below.
                manualTestsInfo = manualTestsInfoData.toGraphModel().copy(
                    totalTest = testsPresentation.totalTest,
                    totalSuccessTest = testsPresentation.totalSuccessTest
                )

                val manualTestHardwareProblems = deviceDataRepository.getDeviceManualTestHardwareProblems(
                    manualTestsInfo = manualTestsInfoData,
                    deviceCapabilitiesInfo = capabilitiesInfo
                )

                // Only manualTestsProblems is replaced. Battery, external and other summary fields
                // keep their previous values.
                summaryData = summaryData.copy(manualTestsProblems = manualTestHardwareProblems)
                output(DeviceTestAndroidComponent.Output.UpdateManualTestsData(manualTestsInfoData.copy(
                    totalTest = testsPresentation.totalTest,
                    totalSuccessTest = testsPresentation.totalSuccessTest
                )))
            }

            override suspend fun onEraseDevice() {
            }

            override suspend fun onConfirmErase() {
            }

            override fun onCancel() {
                // DeviceTestFinished still satisfies batteryUpdater's loop condition, so battery
                // polling continues after a cancel. Recorded jobs are not stopped here either.
                deviceData = DeviceTestAndroidComponent.DeviceState.DeviceTestFinished
                output(DeviceTestAndroidComponent.Output.IsTesting(false))
                output(DeviceTestAndroidComponent.Output.Cancel)
            }

            override fun onRetry() {
            }

            override fun onStopJobs() {
                stopJobs()
            }

            override fun onUpdateManualTestButtons(stopped: Boolean) {
                // The flag is stored as passed: `stopped = true` makes enableManualTestButtons
                // true.
                data = data.copy(enableManualTestButtons = stopped)
            }

            override fun onSetDeviceAction(action: AndroidCommands) {
                createDestroyLaunch { onSetDeviceAction(deviceTestData, action) }
            }

            override fun onSetDeviceProperty(property: AndroidProperties, value: AndroidPropertiesValues) {
                createDestroyLaunch { onSetDeviceProperty(deviceTestData, property, value) }
            }

            override fun onSetEraseDeviceWhenSave(erase: Boolean) {
                // Setting factoryResetChangedByDeviceOptions makes eraseDevice follow
                // eraseDeviceWhenSave and ignore the constructor's
                // factoryResetDeviceAfterDiagnostic from then on.
                data = data.copy(eraseDeviceWhenSave = erase, factoryResetChangedByDeviceOptions = true)
            }

            override suspend fun onCheckEraseDeviceWhenSave() {
                // Suspends through the whole reset. When a reset runs, that includes up to 30
                // seconds in waitForFactoryResetCompleted.
                eraseDevice(deviceTestData, factoryResetDeviceAfterDiagnostic)
            }

            override fun onHideDeviceConfirmationAlert() {
                // runBlocking holds the calling thread until hideDeviceConfirmationAlert returns,
                // because this callback is not a suspend function.
                runBlocking {
                    hideDeviceConfirmationAlert(deviceTestData)
                }
                // Clearing the flag stops a later waitForFactoryResetCompleted from seeing a stale
                // true and returning at once.
                data = data.copy(factoryResetCompleted = false)
                stopJobs()
                output(DeviceTestAndroidComponent.Output.Cancel)
            }
        }
    }

    /**
     * Builds the full DeviceTest.Android from the repository plus the accumulated manual results.
     * It also republishes `manualTestsInfo` as a side effect.
     */
    internal fun getTest(dataRepository: AndroidDeviceTestDataRepository): DeviceTest.Android {
        val deviceInternalDiagnosticsInfo = dataRepository.deviceInternalDiagnosticInfo

        // This presentation reports successes as totalSucceededTest, while the manual and external
        // ones use totalSuccessTest.
        val internalDiagnosticsTestPresentation = deviceDataPresentation.internalDiagnosticTestsToPresentation(
            deviceInternalDiagnosticTestsInfo = deviceInternalDiagnosticsInfo,
            deviceCapabilitiesInfo = dataRepository.deviceCapabilitiesInfo
        )

        val testsPresentation = deviceDataPresentation.manualTestsToPresentation(
            manualTestsInfo = manualTestsInfoData,
            deviceCapabilitiesInfo = dataRepository.deviceCapabilitiesInfo
        )

        manualTestsInfo = manualTestsInfoData.toGraphModel().copy(
            totalTest = testsPresentation.totalTest,
            totalSuccessTest = testsPresentation.totalSuccessTest
        )

        val deviceBasicInfo = dataRepository.deviceBasicInfo.toGraphModel()
        val deviceStatusInfo = dataRepository.deviceStatusInfo.toGraphModel()
        val deviceBatteryStatusInfo = dataRepository.deviceBatteryStatusInfo.toGraphModel()
        val deviceCapabilitiesInfo = dataRepository.deviceCapabilitiesInfo.toGraphModel()
        // The local named internalDiagnosticsInfo holds the account-locks model and becomes
        // deviceAccountLocksInfo. deviceManualDiagnosticsInfo below holds the internal diagnostics
        // with totals.
        val internalDiagnosticsInfo = dataRepository.deviceAccountLocksInfo.toGraphModel()
        val deviceManualDiagnosticsInfo = dataRepository.deviceInternalDiagnosticInfo.toGraphModel().copy(
            totalTest = internalDiagnosticsTestPresentation.totalTest,
            totalSuccessTest = internalDiagnosticsTestPresentation.totalSucceededTest
        )
        val manualDiagnosticsInfo = manualTestsInfoData.toGraphModel().copy(
            totalTest = testsPresentation.totalTest,
            totalSuccessTest = testsPresentation.totalSuccessTest
        )

        return DeviceTest.Android(
            deviceBasicInfo = deviceBasicInfo,
            deviceStatusInfo = deviceStatusInfo,
            deviceBatteryStatusInfo = deviceBatteryStatusInfo,
            deviceAccountLocksInfo = internalDiagnosticsInfo,
            deviceInternalDiagnosticsInfo = deviceManualDiagnosticsInfo,
            deviceManualDiagnosticsInfo = manualDiagnosticsInfo,
            deviceCapabilitiesInfo = deviceCapabilitiesInfo
        )
    }

    internal fun stopJobs() {
        // Cancels the three jobs started in init when not in skeleton mode. Launches made
        // elsewhere through createDestroyLaunch or resumePauseLaunch are not in this list.
        data.testingJobs.forEach { job ->
            job.cancel()
        }
    }

    private suspend fun startBatteryUpdater(udid: String?) {
        batteryUpdater(udid)
    }

    private suspend fun startExternalDiagnostics(
        checkInTestData: AndroidDeviceTestDataRepository,
        capabilitiesInfo: DeviceCapabilitiesInfo.Android,
    ) {
        getExternalDiagnosticTest(checkInTestData, capabilitiesInfo)
    }

    private suspend fun getExternalDiagnosticTest(
        dataRepository: AndroidDeviceTestDataRepository,
        capabilitiesInfo: DeviceCapabilitiesInfo.Android,
    ) {
        // Starts from an empty tester object, so the first published externalDiagnosticTest
        // carries only the totals for a session with nothing reported yet.
        val externalDiagnosticTestsInfo = com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.Android()

        val externalDiagnosticsTestPresentation = deviceDataPresentation.externalDiagnosticTestsToPresentation(
            deviceExternalDiagnosticTestsInfo = externalDiagnosticTestsInfo,
            deviceCapabilitiesInfo = capabilitiesInfo
        )

        externalDiagnosticTest = externalDiagnosticTestsInfo.toGraphModel().copy(
            totalTest = externalDiagnosticsTestPresentation.totalTest,
            totalSuccessTest = externalDiagnosticsTestPresentation.totalSuccessTest
        )

        // collect suspends for as long as the logcat flow emits. ExternalDiagnosticCollector
        // receives each event together with this component, the repository and the capabilities.
        deviceDataRepository.watchLogcatEvents(dataRepository.uuid)
            .collect(ExternalDiagnosticCollector(this, dataRepository, capabilitiesInfo))
    }

    /**
     * Only wirelessCharging is set. For example, result 1 gives PASS, while null, 0 or 2 all give
     * DAMAGED.
     */
    internal fun updateManualTestByResult(result: Int?, capabilitiesInfo: DeviceCapabilitiesInfo.Android) {
        if (result == null || result != 1)
            manualTestsInfoData.wirelessCharging = ManualTestResult.DAMAGED
        else
            manualTestsInfoData.wirelessCharging = ManualTestResult.PASS

        val testsPresentation = deviceDataPresentation.manualTestsToPresentation(
            manualTestsInfo = manualTestsInfoData,
            deviceCapabilitiesInfo = capabilitiesInfo
        )

        manualTestsInfo = manualTestsInfoData.toGraphModel().copy(
            totalTest = testsPresentation.totalTest,
            totalSuccessTest = testsPresentation.totalSuccessTest
        )

        val manualTestHardwareProblems = deviceDataRepository.getDeviceManualTestHardwareProblems(
            manualTestsInfo = manualTestsInfoData,
            deviceCapabilitiesInfo = capabilitiesInfo
        )

        summaryData = summaryData.copy(manualTestsProblems = manualTestHardwareProblems)
        output(DeviceTestAndroidComponent.Output.UpdateManualTestsData(
            manualTestsInfoData.copy(
                totalTest = testsPresentation.totalTest,
                totalSuccessTest = testsPresentation.totalSuccessTest
            )
        ))
    }

    private suspend fun startInputEventsUpdater(
        dataRepository: AndroidDeviceTestDataRepository,
        capabilitiesInfo: DeviceCapabilitiesInfo.Android,
    ) {
        // Each field is latched: a PASS event writes the string "PASS", and any other value writes
        // nothing. A button that passed once stays passed for the session.
        deviceDataRepository.watchInputEvents(dataRepository.uuid)
            .collect {
                if (it.touchscreen == ExternalDiagnosticTestResult.PASS)
                    externalDiagnosticTest = externalDiagnosticTest.copy(
                        touchscreen = "PASS"
                    )
                if (it.powerButton == ExternalDiagnosticTestResult.PASS)
                    externalDiagnosticTest = externalDiagnosticTest.copy(
                        powerButton = "PASS"
                    )
                if (it.audioJack == ExternalDiagnosticTestResult.PASS)
                    externalDiagnosticTest = externalDiagnosticTest.copy(
                        audioJack = "PASS"
                    )
                if (it.volumeUp == ExternalDiagnosticTestResult.PASS)
                    externalDiagnosticTest = externalDiagnosticTest.copy(
                        volumeUp = "PASS"
                    )
                if (it.volumeDown == ExternalDiagnosticTestResult.PASS)
                    externalDiagnosticTest = externalDiagnosticTest.copy(
                        volumeDown = "PASS"
                    )
                if (it.lateralButton == ExternalDiagnosticTestResult.PASS)
                    externalDiagnosticTest = externalDiagnosticTest.copy(
                        lateralButton = "PASS"
                    )

                // Totals use the repository's capabilities, while the problems below use the
                // parameter. At the init call site both are the same
                // deviceTestData.deviceCapabilitiesInfo.
                val externalDiagnosticsTestPresentation = deviceDataPresentation.externalDiagnosticTestsToPresentation(
                    deviceExternalDiagnosticTestsInfo = externalDiagnosticTest.toAndroidDataRepository(),
                    deviceCapabilitiesInfo = dataRepository.deviceCapabilitiesInfo
                )

                externalDiagnosticTest = externalDiagnosticTest.copy(
                    totalTest = externalDiagnosticsTestPresentation.totalTest,
                    totalSuccessTest = externalDiagnosticsTestPresentation.totalSuccessTest
                )

                // Hardware problems are computed from the accumulated externalDiagnosticTest, not
                // from this single event (it).
                val externalHardwareTestProblems = deviceDataRepository.getDeviceExternalHardwareProblems(
                    externalDiagnosticTest = externalDiagnosticTest.toAndroidDataRepository(),
                    deviceCapabilitiesInfo = capabilitiesInfo
                )

                summaryData = summaryData.copy(externalHardwareProblems = externalHardwareTestProblems)
                // The parent receives a view in which every field not yet PASS is DAMAGED.
                // `externalDiagnosticTest` itself keeps the unconverted values for the UI.
                output(DeviceTestAndroidComponent.Output.UpdateExternalDiagnosticData(convertExternalHardwareTestsToDamaged(externalDiagnosticTest.toAndroidDataRepository())))
            }
    }

    // Polls the battery every 5 seconds while the device is being tested or the test has finished
    private suspend fun batteryUpdater(
        udid: String?,
    ) {
        // deviceData is re-read on each pass, so any other DeviceState ends the loop after the
        // current delay.
        while (deviceData == DeviceTestAndroidComponent.DeviceState.DeviceTesting || deviceData == DeviceTestAndroidComponent.DeviceState.DeviceTestFinished) {
            // A null udid becomes an empty string here.
            val info = deviceDataRepository.updateBatteryInfo(udid.orEmpty())

            // A reading missing health, temperature or chargeTimes is dropped, and the last
            // complete reading stays on screen.
            if (info.health != null && info.temperature != null && info.chargeTimes != null) {
                val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

                // Each part is zero-padded to two digits. For example, 14:05:07 gives "14", "05"
                // and "07", and the label reads "Read at 14:05:07".
                val second = if (now.second > 9) now.second.toString() else "0${now.second}"
                val minutes = if (now.minute > 9) now.minute.toString() else "0${now.minute}"
                val hour = if (now.hour > 9) now.hour.toString() else "0${now.hour}"

                val lastUpdatedValue = "Read at " + hour + ":" + minutes + ":" + second

                batteryUpdaterInfo = info.toGraphModel().copy(
                    lastUpdated = lastUpdatedValue
                )
            }

            delay(5000)
        }
    }

    /**
     * Each of the nine checks reads the original argument and writes into the running copy. For
     * example, with powerButton PASS and volumeUp in any other state, powerButton is kept and
     * volumeUp becomes DAMAGED.
     */
    internal fun convertExternalHardwareTestsToDamaged(externalDiagnosticTestsInfo: com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.Android): com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.Android {
        var newExternalDiagnosticTestsInfo = externalDiagnosticTestsInfo

        if (externalDiagnosticTestsInfo.powerButton != ExternalDiagnosticTestResult.PASS)
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(powerButton = ExternalDiagnosticTestResult.DAMAGED)

        if (externalDiagnosticTestsInfo.volumeUp != ExternalDiagnosticTestResult.PASS)
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(volumeUp = ExternalDiagnosticTestResult.DAMAGED)

        if (externalDiagnosticTestsInfo.volumeDown != ExternalDiagnosticTestResult.PASS)
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(volumeDown = ExternalDiagnosticTestResult.DAMAGED)

        if (externalDiagnosticTestsInfo.touchscreen != ExternalDiagnosticTestResult.PASS)
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(touchscreen = ExternalDiagnosticTestResult.DAMAGED)

        if (externalDiagnosticTestsInfo.proximity != ExternalDiagnosticTestResult.PASS)
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(proximity = ExternalDiagnosticTestResult.DAMAGED)

        if (externalDiagnosticTestsInfo.audioJack != ExternalDiagnosticTestResult.PASS)
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(audioJack = ExternalDiagnosticTestResult.DAMAGED)

        if (externalDiagnosticTestsInfo.faceUnlock != ExternalDiagnosticTestResult.PASS)
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(faceUnlock = ExternalDiagnosticTestResult.DAMAGED)

        if (externalDiagnosticTestsInfo.fingerprint != ExternalDiagnosticTestResult.PASS)
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(fingerprint = ExternalDiagnosticTestResult.DAMAGED)

        if (externalDiagnosticTestsInfo.lateralButton != ExternalDiagnosticTestResult.PASS)
            newExternalDiagnosticTestsInfo = newExternalDiagnosticTestsInfo.copy(lateralButton = ExternalDiagnosticTestResult.DAMAGED)

        return newExternalDiagnosticTestsInfo
    }

    internal fun showFactoryResetAlert() {
        data = data.copy(factoryResetInfoAlertVisible = true)
    }

    internal fun hideFactoryResetAlert() {
        data = data.copy(factoryResetInfoAlertVisible = false)
    }

    // Waits up to 30 seconds for the reset to complete, otherwise reports an error
    private suspend fun waitForFactoryResetCompleted() {
        // Checks the flag once per second, so success is seen up to a second late. The block
        // returns true on success and null once 30000 ms have passed.
        val result = withTimeoutOrNull(30000L) {
            while (!data.factoryResetCompleted) {
                delay(1000)
            }
            true
        }

        // On timeout the alert is hidden, the recorded jobs are cancelled and the parent gets
        // localized error texts. On success nothing further happens here.
        if (result == null) {
            hideFactoryResetAlert()
            stopJobs()
            output(
                DeviceTestAndroidComponent.Output.FactoryResetError(
                    MR.strings.unexpected_error.localized(),
                    MR.strings.diagnostic_android_test_erase_error.localized()
                )
            )
        }
    }

    private suspend fun eraseDevice(
        deviceTestData: AndroidDeviceTestDataRepository,
        factoryResetDeviceAfterDiagnostic: Boolean?,
    ) {
        // A choice made in device options takes priority. For example, with
        // factoryResetChangedByDeviceOptions true and eraseDeviceWhenSave false, no reset runs
        // even if the constructor flag is true. A null constructor flag counts as false.
        val eraseDevice =
            if (data.factoryResetChangedByDeviceOptions) data.eraseDeviceWhenSave
            else factoryResetDeviceAfterDiagnostic == true

        if (!eraseDevice) return

        // Progress then moves through 30 after a helper install and 70 before the helper starts.
        // The fastboot path instead sets 50.
        data = data.copy(
            factoryResetProgress = 10,
            factoryResetInProgress = true,
        )
        showFactoryResetAlert()

        // On this first check any nonzero result counts as installed. After an install, only
        // exactly 1 counts, so a result of 2 would send the reset to fastboot.
        val helperInstalled = AndroidDeviceTester.helperInstalled(deviceTestData.uuid)

        // The inner assignment of progress 30 runs before the outer one, and the outer `data.copy`
        // reads that updated state, so the progress value survives.
        data = if (helperInstalled != 0) {
            data.copy(helperIsInstalled = true)
        } else {
            AndroidDeviceTester.installHelper(deviceTestData.uuid)
            delay(1000)
            data = data.copy(factoryResetProgress = 30)
            data.copy(
                helperIsInstalled = AndroidDeviceTester.helperInstalled(deviceTestData.uuid) == 1
            )
        }

        // Without the helper app the reset goes through fastboot
        if (!data.helperIsInstalled) {
            factoryRestByFastboot(deviceTestData)
            return
        }

        data = data.copy(factoryResetProgress = 70)
        delay(3000)

        // The device's OS version is passed along with its uuid.
        AndroidDeviceTester.startHelper(deviceTestData.uuid, deviceTestData.deviceBasicInfo.osVersion)

        // Completion is detected only through data.factoryResetCompleted being set elsewhere.
        waitForFactoryResetCompleted()
    }

    private suspend fun factoryRestByFastboot(deviceTestData: AndroidDeviceTestDataRepository) {
        // Progress is set to 50 whether or not eraseDevice already reached 30.
        data = data.copy(
            factoryResetProgress = 50,
            factoryResetInProgress = true,
        )

        AndroidDeviceTester.enterBootloaderDevice(deviceTestData.uuid)

        // The collector runs in its own launch, so this function goes straight on to waiting. This
        // launch is not in testingJobs, so a timeout's stopJobs does not cancel it.
        resumePauseLaunch {
            AndroidDeviceTester.getConnectedFastbootDevices()
                .collect(FactoryRestFastbootCollector(this@DeviceTestAndroidComponentImpl))
        }

        // FactoryRestFastbootCollector receives the component, but the shown code only waits on
        // the factoryResetCompleted flag.
        waitForFactoryResetCompleted()
    }
}
