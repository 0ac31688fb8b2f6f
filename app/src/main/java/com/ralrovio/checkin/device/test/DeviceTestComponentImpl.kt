package com.ralrovio.checkin.device.test

import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.decompose.value.update
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.WifiSettings
import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.ralrovio.iosdevicetester.ActivationState
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceInternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.IosCommands
import com.ralrovio.iosdevicetester.IosDeviceActivationStatus
import com.ralrovio.iosdevicetester.IosDeviceTester
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.RunTestResponseSkeleton
import com.ralrovio.iosdevicetester.TestStatus
import java.util.Timer
import kotlin.jvm.internal.Ref
import java.util.TimerTask
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Drives the iOS device test screen. In skeleton mode it follows watchTest responses; otherwise it
 * runs external diagnostics and battery polling for the device's uuid.
 */
internal class DeviceTestComponentImpl(
    isSkeleton: Boolean,
    context: ComponentContext,
    dependencies: DeviceTestComponent.Dependencies,
    deviceTestData: DeviceTestDataRepository,
    activateDeviceWhenConnect: Boolean?,
    factoryResetDeviceAfterDiagnostic: Boolean?
) : DeviceTestComponent, ComponentContext by context, DeviceTestComponent.Dependencies by dependencies {

    private val stateLocal = MutableValue(
        DeviceTestComponent.State()
    )
    /**
     * Every assignment replaces the whole screen state and is published through model.state.
     */
    internal var data: DeviceTestComponent.State
        get() = stateLocal.value
        set(value) {
            stateLocal.value = value
        }

    private val deviceStateLocal = MutableValue<DeviceTestComponent.DeviceState>(
        DeviceTestComponent.DeviceState.DeviceTesting
    )
    internal var deviceData: DeviceTestComponent.DeviceState
        get() = deviceStateLocal.value
        set(value) {
            deviceStateLocal.value = value
        }

    private val testStatusLocal = MutableValue(
        DeviceTestComponent.TestStatusState()
    )
    internal var testStatusData: DeviceTestComponent.TestStatusState
        get() = testStatusLocal.value
        set(value) {
            testStatusLocal.value = value
        }

    private val manualTestsInfoLocal = MutableValue(DeviceManualDiagnosticsInfo())
    internal var manualTestsInfo: DeviceManualDiagnosticsInfo
        get() = manualTestsInfoLocal.value
        set(value) {
            manualTestsInfoLocal.value = value
        }

    /**
     * This is the mutable working copy of the manual tests. manualTestsInfo holds the published
     * snapshot and must be reassigned after every change here.
     */
    internal val manualTestsInfoData = com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.IOS()

    private val stateSummary = MutableValue(IosDeviceSummary())
    internal var summaryData: IosDeviceSummary
        get() = stateSummary.value
        set(value) {
            stateSummary.value = value
        }

    private val checkInTestDataSkeletonState = MutableValue(DeviceTestDataRepository())
    internal var testSkeletonData: DeviceTestDataRepository
        get() = checkInTestDataSkeletonState.value
        set(value) {
            checkInTestDataSkeletonState.value = value
        }

    private val externalDiagnosticTestsDataState =
        MutableValue(DeviceExternalDiagnosticsInfo())
    internal var externalDiagnosticTest: DeviceExternalDiagnosticsInfo
        get() = externalDiagnosticTestsDataState.value
        set(value) {
            externalDiagnosticTestsDataState.value = value
        }

    private val externalDiagnosticTestsInfoState =
        MutableValue(DeviceExternalDiagnosticsInfo())
    internal var externalDiagnosticTestsInfoData: DeviceExternalDiagnosticsInfo
        get() = externalDiagnosticTestsInfoState.value
        set(value) {
            externalDiagnosticTestsInfoState.value = value
        }

    internal val batteryUpdaterInfoState =
        MutableValue(DeviceBatteryStatusInfo())
    private var batteryUpdaterInfo: DeviceBatteryStatusInfo
        get() = batteryUpdaterInfoState.value
        set(value) {
            batteryUpdaterInfoState.value = value
        }

    /**
     * Replaced on every activation start, since a cancelled Timer cannot be reused.
     */
    internal var activationTimer = Timer().apply { cancel() }

    init {

        // A failure reading Wi-Fi settings is only logged, and the component starts without them.
        try {
            refreshWifiSettings()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        data = data.copy(
            skeleton = isSkeleton
        )

        resumePauseLaunch(
            block = {
                IosDeviceTester.connectedDevices.collect { devices ->
                    if (devices.isNotEmpty()) {
                        // An empty device list is ignored. Only a non-empty list that lacks this
                        // uuid counts as the device being gone; that stops the test jobs and asks
                        // for a restart screen.
                        val device = devices.firstOrNull { device -> device.udid == deviceTestData.uuid }
                        if (device == null) {
                            stopJobs()
                            output(DeviceTestComponent.Output.DeviceDisconnectedWhenTesting)
                        }
                    }
                }
            }
        )

        // Fills the test from the read device once, then activation / setup (DeviceTestCollector).
        if (!isSkeleton) createDestroyLaunch { IosDeviceTester.connectedDevices.collect(DeviceTestCollector(this@DeviceTestComponentImpl, deviceTestData, isSkeleton, activateDeviceWhenConnect, factoryResetDeviceAfterDiagnostic)) }

        // Jobs added to testingJobs are cancelled by stopJobs. The presence watcher above is not
        // in the list, because it follows resume and pause instead.
        if (isSkeleton) data.testingJobs.add(
            createDestroyLaunch(
                block = { testSkeletonUpdater(deviceTestData) }
            )
        )

        if (!isSkeleton) data.testingJobs.add(
            createDestroyLaunch(
                block = {
                    startExternalDiagnostics(
                        checkInTestData = deviceTestData,
                        internalDiagnosticTestsInfo = deviceTestData.deviceInternalDiagnosticInfo,
                        capabilitiesInfo = deviceTestData.deviceCapabilitiesInfo
                    )
                }
            )
        )

        if (!isSkeleton) data.testingJobs.add(
            createDestroyLaunch(
                block = { startBatteryUpdater(deviceTestData.uuid) }
            )
        )

        output(DeviceTestComponent.Output.IsTesting(true))
        if (!isSkeleton) output(DeviceTestComponent.Output.UpdateTestData(deviceTestData))
    }

    internal val state: Value<DeviceTestComponent.State> = stateLocal
    internal val deviceState: Value<DeviceTestComponent.DeviceState> = deviceStateLocal
    internal val testStatusState: Value<DeviceTestComponent.TestStatusState> = testStatusLocal
    internal val manualTestsInfoState: Value<DeviceManualDiagnosticsInfo> = manualTestsInfoLocal
    internal val externalDiagnosticsState: Value<DeviceExternalDiagnosticsInfo> =
        externalDiagnosticTestsDataState

    override val model: DeviceTestComponent.Model =
        DeviceTestComponentModel(this, deviceTestData, factoryResetDeviceAfterDiagnostic, isSkeleton)

    internal fun getTest(deviceTestData: DeviceTestDataRepository): DeviceTest.IOS {
        // This snapshot carries no totals; the returned test gets its own totals below.
        manualTestsInfo = manualTestsInfoData.toGraphModel()

        val internalDiagnosticsPresentation = deviceDataPresentation.internalDiagnosticTestsToPresentation(
            deviceInternalDiagnosticTestsInfo = deviceTestData.deviceInternalDiagnosticInfo,
            deviceCapabilitiesInfo = deviceTestData.deviceCapabilitiesInfo
        )

        val manualTestsPresentation = deviceDataPresentation.manualTestsToPresentation(
            manualTestsInfo = manualTestsInfoData,
            deviceCapabilitiesInfo = deviceTestData.deviceCapabilitiesInfo
        )

        // Only an explicit true updates the passcode flag and emits it. False or null leaves the
        // earlier state.
        if (deviceTestData.deviceAccountLockInfo.passcodeRequireDeviceLocked == true) {
            data = data.copy(
                passcodeRequiresDeviceLocked = true
            )
            output(
                DeviceTestComponent.Output.UpdatePasscodeData(
                    passcodeRequiresDeviceLocked = data.passcodeRequiresDeviceLocked,
                    passcodeUpdated = data.passcodeUpdated,
                    passcodeNewValue = data.passcodeNewValue
                )
            )
        }

        val partsVerificationAvailableKeys = deviceDataRepository.partsVerificationAvailableKeys(
            devicePartsVerificationInfo = deviceTestData.devicePartsVerificationInfo,
            capabilitiesInfo = deviceTestData.deviceCapabilitiesInfo
        )

        data = data.copy(
            partsVerificationAvailableKeys = partsVerificationAvailableKeys
        )

        return DeviceTest.IOS(
            checkInId = 0,
            deviceBasicInfo = deviceTestData.deviceBasicInfo.toGraphModel(),
            deviceStatusInfo = deviceTestData.deviceStatusInfo.toGraphModel(),
            deviceBatteryStatusInfo = deviceTestData.deviceBatteryStatusInfo.toGraphModel(),
            deviceAccountLocksInfo = deviceTestData.deviceAccountLockInfo.toGraphModel(),
            deviceInternalDiagnosticsInfo = deviceTestData.deviceInternalDiagnosticInfo.toGraphModel()
                .copy(
                    totalSuccessTest = internalDiagnosticsPresentation.totalSucceededTest,
                    totalTest = internalDiagnosticsPresentation.totalTest
                ),
            deviceManualDiagnosticsInfo = manualTestsInfoData.toGraphModel()
                .copy(
                    totalSucceededTests = manualTestsPresentation.totalSuccessTest,
                    totalTests = manualTestsPresentation.totalTest
                ),
            deviceCapabilitiesInfo = deviceTestData.deviceCapabilitiesInfo.toGraphModel(),
            devicePartsVerificationInfo = deviceTestData.devicePartsVerificationInfo.toGraphModel(),
            deviceOptionsInfo = deviceTestData.deviceOptionsInfo.toGraphModel()
        )
    }

    /**
     * Jobs are cancelled but left in the list, so a second call cancels them again.
     */
    internal fun stopJobs() {
        data.testingJobs
            .forEach {
                it.cancel()
            }
    }

    internal suspend fun startBatteryUpdater(udid: String) {
        batteryUpdater(udid = udid)
    }

    internal suspend fun startExternalDiagnostics(
        checkInTestData: DeviceTestDataRepository,
        internalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.IOS,
        capabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ) {
        getExternalDiagnosticTest(
            dataRepository = checkInTestData,
            internalDiagnosticTestsInfo = internalDiagnosticTestsInfo,
            capabilitiesInfo = capabilitiesInfo
        )
    }

    private suspend fun getExternalDiagnosticTest(
        dataRepository: DeviceTestDataRepository,
        internalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.IOS,
        capabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ) {
        var externalDiagnosticTestsInfo = com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.IOS()

        // This stays empty when no IR part warrants a warning, so the tooltip is blank.
        var faceIdTooltipValue = ""

        // Face ID gets a WARNING only for a DAMAGED IR part that the capabilities report as
        // present. A null capability counts as absent. Both parts failing takes precedence over
        // either one alone.
        if (internalDiagnosticTestsInfo.frontIRCameraIC ==
            InternalDiagnosticTestResult.DAMAGED &&
            capabilitiesInfo.hasFrontIRCamera == true &&
            internalDiagnosticTestsInfo.frontIRProjectorIC ==
            InternalDiagnosticTestResult.DAMAGED &&
            capabilitiesInfo.hasFrontIRProjector == true
        ) {
            externalDiagnosticTestsInfo = externalDiagnosticTestsInfo.copy(
                faceId = ExternalDiagnosticTestResult.WARNING
            )
            faceIdTooltipValue = "IR Camera and Front IR Projector are failing.\nFace ID might be presenting issues because\nof this."
        } else if (internalDiagnosticTestsInfo.frontIRCameraIC ==
            InternalDiagnosticTestResult.DAMAGED &&
            capabilitiesInfo.hasFrontIRCamera == true
        ) {
            externalDiagnosticTestsInfo = externalDiagnosticTestsInfo.copy(
                faceId = ExternalDiagnosticTestResult.WARNING
            )
            faceIdTooltipValue = "IR Camera test failed. The Face ID\nfunctionality might be presenting issues\nbecause of this."
        } else if (internalDiagnosticTestsInfo.frontIRProjectorIC ==
            InternalDiagnosticTestResult.DAMAGED &&
            capabilitiesInfo.hasFrontIRProjector == true
        ) {
            externalDiagnosticTestsInfo = externalDiagnosticTestsInfo.copy(
                faceId = ExternalDiagnosticTestResult.WARNING
            )
            faceIdTooltipValue = "Front IR Projector is failing. Face ID might\nbe presenting issues because of this.\n"
        }

        val externalTest = deviceDataPresentation.externalDiagnosticTestsToPresentation(
            deviceExternalDiagnosticTestsInfo = externalDiagnosticTestsInfo,
            deviceCapabilitiesInfo = capabilitiesInfo
        )

        // Each assignment to a Value-backed property publishes, so observers briefly see the
        // totals before the tooltip is added below.
        externalDiagnosticTest =
            externalDiagnosticTestsInfo.toGraphModel().copy(
                totalTest = externalTest.totalTest,
                totalSuccessTest = externalTest.totalSuccessTest
            )

        externalDiagnosticTest = externalDiagnosticTest.copy(
            faceIDTooltipInfo = faceIdTooltipValue,
        )

        // This keeps the raw results without totals or tooltip, unlike externalDiagnosticTest.
        externalDiagnosticTestsInfoData = externalDiagnosticTestsInfo.toGraphModel()

        // Noisy-log devices on Windows are watched in slow mode
        return if (
            Environment.os == OS.WINDOWS && deviceDataRepository.deviceHasNoisyLog(
                dataRepository.deviceBasicInfo
            ) == true
        ) {
            deviceDataRepository.watchEvents(
                udid = dataRepository.uuid,
                deviceCapabilitiesInfo = capabilitiesInfo,
                lite = true
            )
                .collect(
                    collector = ExternalDiagnosticCollector(
                        deviceTestComponent = this,
                        dataRepository = dataRepository,
                        capabilitiesInfo = capabilitiesInfo,
                        faceIdTooltipInfo = Ref.ObjectRef<String>().apply { element = faceIdTooltipValue }
                    )
                )
        } else {
            deviceDataRepository.watchEvents(
                udid = dataRepository.uuid,
                deviceCapabilitiesInfo = capabilitiesInfo
            )
                .collect(
                    collector = ExternalDiagnosticCollector(
                        deviceTestComponent = this,
                        dataRepository = dataRepository,
                        capabilitiesInfo = capabilitiesInfo,
                        faceIdTooltipInfo = Ref.ObjectRef<String>().apply { element = faceIdTooltipValue }
                    )
                )
        }
    }

    internal fun showDeviceOptionsNotification(
        option: String,
        result: Int?,
        messageWarning: String? = null
    ) {
        // A warning is emitted as its own error before the result notification, so one call can
        // produce two outputs.
        if (messageWarning != null) {
            output(
                DeviceTestComponent.Output.DeviceOptionsError(
                    title = MR.strings.unexpected_error.localized(),
                    message = messageWarning
                )
            )
        }
        // 0 is the only success code. Null or any non-zero result produces the "$option Error"
        // notification.
        if (result == null || result != 0) {
            output(
                DeviceTestComponent.Output.DeviceOptionsError(
                    title = MR.strings.unexpected_error.localized(),
                    message = "$option Error"
                )
            )
        } else {
            output(
                DeviceTestComponent.Output.DeviceOptionsSuccess(
                    title = MR.strings.option_success.localized(),
                    message = "$option Successfully!"
                )
            )
        }
    }

    private fun showDeviceOptionsNotificationOnTop(
        title: String,
        message: String,
        isSuccess: Boolean
    ) {
        if (isSuccess) {
            output(
                DeviceTestComponent.Output.DeviceActivationSuccess(
                    title = title,
                    message = message
                )
            )
        } else {
            output(
                DeviceTestComponent.Output.DeviceActivationError(
                    title = title,
                    message = message
                )
            )
        }
    }

    /**
     * Builds the test from a skeleton response, using empty defaults for absent sections.
     */
    private fun getTestSkeleton(testInfo: RunTestResponseSkeleton): DeviceTest.IOS {

        val internalDiagnosticsPresentation =
            testInfo.internalDiagnosticTestInfo?.let {
                deviceDataPresentation.internalDiagnosticTestsToPresentation(
                    deviceInternalDiagnosticTestsInfo = it,
                    deviceCapabilitiesInfo = testInfo.capabilitiesInfo
                )
            }

        // Skeleton responses must carry capabilitiesInfo; a null value makes the !! below throw.
        val manualTestsPresentation = testInfo.capabilitiesInfo?.let {
            deviceDataPresentation.manualTestsToPresentation(
                manualTestsInfo = manualTestsInfoData,
                deviceCapabilitiesInfo = it
            )
        }!!

        manualTestsInfo = manualTestsInfoData.toGraphModel()
            .copy(
                totalSucceededTests = manualTestsPresentation.totalSuccessTest,
                totalTests = manualTestsPresentation.totalTest
            )

        // Any section missing from the response falls back to an empty default model instead of
        // null.
        return DeviceTest.IOS(
            checkInId = 0,
            deviceBasicInfo = testInfo.basicInfo?.toGraphModel()
                ?: com.ralrovio.iosdevicetester.DeviceBasicInfo.IOS().toGraphModel(),
            deviceStatusInfo = testInfo.deviceStatusInfo?.toGraphModel()
                ?: com.ralrovio.iosdevicetester.DeviceStatusInfo.IOS().toGraphModel(),
            deviceBatteryStatusInfo = testInfo.batteryStatusInfo?.toGraphModel()
                ?: com.ralrovio.iosdevicetester.DeviceBatteryStatusInfo.IOS().toGraphModel(),
            deviceAccountLocksInfo = testInfo.accountLocksInfo?.toGraphModel()
                ?: com.ralrovio.iosdevicetester.DeviceAccountLocksInfo.IOS().toGraphModel(),
            deviceInternalDiagnosticsInfo = testInfo.internalDiagnosticTestInfo?.toGraphModel()
                ?.copy(
                    totalSuccessTest = internalDiagnosticsPresentation?.totalSucceededTest,
                    totalTest = internalDiagnosticsPresentation?.totalTest
                )
                ?: DeviceInternalDiagnosticsInfo.IOS().toGraphModel(),
            deviceManualDiagnosticsInfo = manualTestsInfoData.toGraphModel()
                .copy(
                    totalSucceededTests = manualTestsInfo.totalSucceededTests,
                    totalTests = manualTestsInfo.totalTests
                ),
            deviceCapabilitiesInfo = testInfo.capabilitiesInfo?.toGraphModel()
                ?: DeviceCapabilitiesInfo.IOS().toGraphModel(),
            devicePartsVerificationInfo = testInfo.partsVerificationInfo?.toGraphModel()
                ?: com.ralrovio.iosdevicetester.DevicePartsVerificationInfo().toGraphModel(),
            deviceOptionsInfo = testInfo.deviceOptionsInfo?.toGraphModel()
                ?: com.ralrovio.iosdevicetester.DeviceOptionsInfo().toGraphModel()
        )
    }

    /**
     * Maps each watchTest response onto step statuses: Success fills everything and starts the
     * step jobs, Part marks the sections that have arrived, and Error marks all sections failed.
     */
    private suspend fun testSkeletonUpdater(
        dataRepository: DeviceTestDataRepository
    ) {
        deviceDataRepository.watchTest(
            udid = dataRepository.uuid
        ).collect { testResponse ->
            if (testResponse is RunTestResponseSkeleton.Success) {
                // Test Status
                testStatusData = testStatusData.copy(
                    deviceInfoStatus = TestStatus.SUCCESS
                )
                testStatusData = testStatusData.copy(
                    deviceStatus = TestStatus.SUCCESS
                )
                testStatusData = testStatusData.copy(
                    accountLocks = TestStatus.SUCCESS
                )
                testStatusData = testStatusData.copy(
                    batteryStatus = TestStatus.SUCCESS
                )
                testStatusData = testStatusData.copy(
                    originalPartsTestId = TestStatus.SUCCESS
                )
                testStatusData = testStatusData.copy(
                    osVisualTestId = TestStatus.SUCCESS
                )
                testStatusData = testStatusData.copy(
                    deviceCapabilities = TestStatus.SUCCESS
                )
                testStatusData = testStatusData.copy(
                    deviceOptions = TestStatus.SUCCESS
                )
                // Data
                val test = getTestSkeleton(
                    testResponse
                )
                data = data.copy(
                    test = test
                )
                testSkeletonData = testSkeletonData.copy(
                    uuid = testResponse.udid,
                    deviceBasicInfo = testResponse.basicInfo,
                    deviceStatusInfo = testResponse.deviceStatusInfo,
                    deviceBatteryStatusInfo = testResponse.batteryStatusInfo,
                    deviceAccountLockInfo = testResponse.accountLocksInfo,
                    devicePartsVerificationInfo = testResponse.partsVerificationInfo,
                    deviceInternalDiagnosticInfo = testResponse.internalDiagnosticTestInfo,
                    deviceCapabilitiesInfo = testResponse.capabilitiesInfo,
                    deviceOptionsInfo = com.ralrovio.iosdevicetester.DeviceOptionsInfo(
                        isActivated = testResponse.deviceOptionsInfo.isActivated,
                        isAssistiveTouchEnabled = testResponse.deviceOptionsInfo.isAssistiveTouchEnabled,
                        isLanguageSpanish = testResponse.deviceOptionsInfo.isLanguageSpanish,
                        isLanguageEnglish = testResponse.deviceOptionsInfo.isLanguageEnglish
                    )
                )

                // Both step jobs go into testingJobs so stopJobs cancels them together with the
                // updater.
                data.testingJobs.add(
                    createDestroyLaunch(
                        block = {
                            DeviceTestComponentImplTestSkeletonUpdaterLambda(
                                component = this@DeviceTestComponentImpl,
                                dataRepository = dataRepository,
                                testResult = testResponse
                            )()
                        }
                    )
                )
                data.testingJobs.add(
                    createDestroyLaunch(
                        block = {
                            startBatteryUpdaterFor(
                                dataRepository = dataRepository
                            )
                        }
                    )
                )
                // The skeleton flag is cleared only after the full test and the step jobs are in
                // place.
                data = data.copy(
                    skeleton = false
                )

                output(
                    DeviceTestComponent.Output.UpdateTestSkeletonData(
                        testSkeletonData = testSkeletonData
                    )
                )

                output(
                    DeviceTestComponent.Output.TestReadySkeleton(
                        title = MR.strings.test_ready.localized(),
                        message = MR.strings.checkins_testing_test_ready.localized()
                    )
                )
                // Moving to DeviceTestFinished keeps the battery poll running, since its loop
                // accepts this state.
                deviceData = DeviceTestComponent.DeviceState.DeviceTestFinished
            } else if (testResponse is RunTestResponseSkeleton.Part) {
                // Fill Status
                if (testResponse.basicInfo != null && testStatusData.deviceInfoStatus != TestStatus.SUCCESS) {
                    testStatusData = testStatusData.copy(
                        deviceInfoStatus = TestStatus.SUCCESS
                    )
                }
                if (testResponse.deviceStatusInfo != null) {
                    testStatusData = testStatusData.copy(
                        deviceStatus = TestStatus.SUCCESS
                    )
                }
                if (testResponse.accountLocksInfo != null) {
                    testStatusData = testStatusData.copy(
                        accountLocks = TestStatus.SUCCESS
                    )
                }
                if (testResponse.internalDiagnosticTestInfo != null) {
                    testStatusData = testStatusData.copy(
                        osVisualTestId = TestStatus.SUCCESS
                    )
                }
                if (testResponse.partsVerificationInfo != null) {
                    testStatusData = testStatusData.copy(
                        originalPartsTestId = TestStatus.SUCCESS
                    )
                }
                if (testResponse.capabilitiesInfo != null) {
                    testStatusData = testStatusData.copy(
                        deviceCapabilities = TestStatus.SUCCESS
                    )
                }
                if (testResponse.deviceOptionsInfo != null) {
                    testStatusData = testStatusData.copy(
                        deviceOptions = TestStatus.SUCCESS
                    )
                }
            } else if (testResponse is RunTestResponseSkeleton.Error) {
                // Test Status Error
                testStatusData = testStatusData.copy(
                    deviceInfoStatus = TestStatus.ERROR
                )
                testStatusData = testStatusData.copy(
                    deviceStatus = TestStatus.ERROR
                )
                testStatusData = testStatusData.copy(
                    accountLocks = TestStatus.ERROR
                )
                testStatusData = testStatusData.copy(
                    batteryStatus = TestStatus.ERROR
                )
                testStatusData = testStatusData.copy(
                    originalPartsTestId = TestStatus.ERROR
                )
                testStatusData = testStatusData.copy(
                    osVisualTestId = TestStatus.ERROR
                )
                testStatusData = testStatusData.copy(
                    deviceCapabilities = TestStatus.ERROR
                )
                testStatusData = testStatusData.copy(
                    deviceOptions = TestStatus.ERROR
                )
            }
        }
    }

    private suspend fun batteryUpdater(
        udid: String
    ) {
        // Polling continues while the device is testing or finished and stops on any other device
        // state. The check runs before each 5-second wait.
        while (deviceData == DeviceTestComponent.DeviceState.DeviceTesting || deviceData == DeviceTestComponent.DeviceState.DeviceTestFinished) {
            val batteryInfoUpdated = deviceDataRepository.updateBatteryInfo(udid = udid)
            // A reading is published only when health, temperature and charge count are all
            // present. Partial readings leave the previous info on screen.
            if (batteryInfoUpdated.batteryHealth != null && batteryInfoUpdated.temperature != null && batteryInfoUpdated.chargeTimes != null) {
                val now = Clock.System.now()
                val currentTime: LocalDateTime = now.toLocalDateTime(TimeZone.currentSystemDefault())
                // Each field is zero-padded to two digits, for example 9:05:07 becomes "Read at
                // 09:05:07", while 14:30:00 stays "Read at 14:30:00".
                val updatedTime = "Read at ${if (currentTime.hour > 9) "${currentTime.hour}" else "0${currentTime.hour}"}:" +
                        "${if (currentTime.minute > 9) "${currentTime.minute}" else "0${currentTime.minute}"}:" +
                        "${if (currentTime.second > 9) "${currentTime.second}" else "0${currentTime.second}"}"
                batteryUpdaterInfo = batteryInfoUpdated.toGraphModel().copy(
                    lastUpdated = updatedTime
                )
            }
            delay(5000)
        }
    }

    internal fun convertExternalHardwareTestsToDamaged(
        externalDiagnosticTestsInfo: com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.IOS
    ): com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.IOS {
        var externalHardwareResults = externalDiagnosticTestsInfo

        // Every result other than PASS, including WARNING and null, is turned into DAMAGED.
        if (externalDiagnosticTestsInfo.ringerOn != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                ringerOn = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.ringerOff != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                ringerOff = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.actionButton != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                actionButton = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.powerButton != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                powerButton = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.homeButton != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                homeButton = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.volumeUp != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                volumeUp = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.volumeDown != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                volumeDown = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.touchscreen != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                touchscreen = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.proximity != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                proximity = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.audioJack != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                audioJack = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.faceId != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                faceId = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.touchId != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                touchId = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.accelGyro != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                accelGyro = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.mic != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                mic = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.hallEffect != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                hallEffect = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        if (externalDiagnosticTestsInfo.gps != ExternalDiagnosticTestResult.PASS) {
            externalHardwareResults = externalHardwareResults.copy(
                gps = ExternalDiagnosticTestResult.DAMAGED
            )
        }

        return externalHardwareResults
    }

    internal fun updateManualTestByResult(
        result: Int?,
        capabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ) {
        // Here only a result of exactly 1 means pass. Null, 0 and any other value mark wireless
        // charging DAMAGED, unlike device actions, where 0 is success.
        if (result != null && result == 1) {
            // manualTestsInfoData is changed in place. Observers see nothing until manualTestsInfo
            // is reassigned just below.
            manualTestsInfoData.wirelessCharging = ManualTestResult.PASS
        } else {
            manualTestsInfoData.wirelessCharging = ManualTestResult.DAMAGED
        }

        val manualTestsPresentation =
            deviceDataPresentation.manualTestsToPresentation(
                manualTestsInfo = manualTestsInfoData,
                deviceCapabilitiesInfo = capabilitiesInfo
            )
        manualTestsInfo = manualTestsInfoData.toGraphModel().copy(
            totalSucceededTests = manualTestsPresentation.totalSuccessTest,
            totalTests = manualTestsPresentation.totalTest
        )
        val newProblems = deviceDataRepository.getDeviceManualTestHardwareProblems(
                manualTestsInfo = manualTestsInfoData,
                deviceCapabilitiesInfo = capabilitiesInfo
        )
        summaryData = summaryData.copy(
            manualTestsProblems = newProblems
        )

        output(
            DeviceTestComponent.Output.UpdateManualTestsData(
                manualTestsData = manualTestsInfoData.copy(
                    totalSuccessTest = manualTestsPresentation.totalSuccessTest,
                    totalTest = manualTestsPresentation.totalTest
                )
            )
        )
    }

    private fun showActivationAlert() {
        data = data.copy(
            showActivationAlert = true
        )
    }

    internal fun hideActivationAlert() {
        data = data.copy(
            showActivationAlert = false
        )
    }

    private fun showFactoryResetAlert() {
        data = data.copy(
            showFactoryResetAlert = true
        )
    }

    private fun hideFactoryResetAlert() {
        data = data.copy(
            showFactoryResetAlert = false
        )
    }

    private fun showInputCredentialsAlert() {
        data = data.copy(
            showInputCredentialsAlert = true
        )
    }

    internal fun hideInputCredentialsAlert() {
        // Only after a wrong email or password does closing the credentials prompt also close the
        // activation alert and reset the flag.
        if (data.wrongEmailOrPassword == true) {
            hideActivationAlert()
            data = data.copy(
                wrongEmailOrPassword = false
            )
        }
        data = data.copy(
            showInputCredentialsAlert = false
        )
    }

    private fun setLinkedId(
        linkedId: String?
    ) {
        data = data.copy(
            linkedId = linkedId.orEmpty()
        )
    }

    internal suspend fun activateDevice(
        deviceTestData: DeviceTestDataRepository,
        skipFirst: Boolean,
        ignoreWifiSettings: Boolean = false
    ) {
        // Activation needs saved Wi-Fi settings unless the caller bypasses the check. Values
        // entered with save = false do not set wifiSettingsExist.
        if (!data.wifiSettingsExist && !ignoreWifiSettings) {
            handleInputWifiAlert(showInput = true)
        } else {
            // The countdown starts before any setup skip, so the skip's wait of up to 80 seconds
            // counts against the 5-minute window.
            startActivationTimer()

            // With skipFirst, setup is skipped before activation. Otherwise it is skipped only
            // after a SUCCESS result, so a failed activation never runs skipSetup.
            if (skipFirst) skipSetup(deviceTestData)

            data = data.copy(
                setupProgress = 10
            )

            showActivationAlert()

            data = data.copy(
                setupProgress = 30
            )

            val activation = deviceDataRepository.activateDevice(deviceTestData.uuid)

            data = data.copy(
                setupProgress = 70
            )

            // A null activation response falls into the error branch together with every other
            // unexpected status.
            when (activation?.result) {
                IosDeviceActivationStatus.SUCCESS -> {
                    if (!skipFirst) skipSetup(deviceTestData)
                }
                // ID_REQUIRED returns with progress left at 70 and account locks not refreshed.
                // The credentials prompt takes over, using the linked id taken from the response
                // message.
                IosDeviceActivationStatus.ID_REQUIRED -> {
                    hideActivationAlert()
                    showInputCredentialsAlert()
                    setLinkedId(
                        linkedId = activation.message
                    )
                    return
                }
                else -> {
                    showDeviceOptionsNotificationOnTop(
                        title = MR.strings.activation_error.localized(),
                        message = "",
                        isSuccess = false
                    )
                    hideActivationAlert()
                    return
                }
            }
            data = data.copy(
                setupProgress = 100
            )
            updateAccountLocks(
                deviceTestData = deviceTestData
            )
        }
    }

    internal suspend fun activateDeviceWithCredentials(
        deviceTestData: DeviceTestDataRepository,
        email: String,
        password: String,
        skipFirst: Boolean
    ) {
        if (skipFirst) skipSetup(deviceTestData)

        data = data.copy(
            setupProgress = 10
        )

        // If the previous attempt flagged wrong credentials, this also hides the activation alert
        // and clears the flag. The activation alert is shown again right after.
        hideInputCredentialsAlert()

        showActivationAlert()

        data = data.copy(
            setupProgress = 30
        )

        val activation = deviceDataRepository.activateDeviceWithCredentials(deviceTestData.uuid, email, password)

        data = data.copy(
            setupProgress = 70
        )

        when (activation?.result) {
            IosDeviceActivationStatus.SUCCESS -> {
                if (!skipFirst) skipSetup(deviceTestData)
            }
            IosDeviceActivationStatus.ID_REQUIRED -> {
                hideActivationAlert()
                showInputCredentialsAlert()
                setLinkedId(
                    linkedId = activation.message
                )
                return
            }
            else -> {
                // This flag makes the next hideInputCredentialsAlert also close the activation
                // alert.
                data = data.copy(
                    wrongEmailOrPassword = true
                )
                showDeviceOptionsNotificationOnTop(
                    title = MR.strings.activation_error.localized(),
                    message = MR.strings.activation_error_description.localized(),
                    isSuccess = false
                )
                showInputCredentialsAlert()
                return
            }
        }

        // The success notification is shown before progress reaches 100 and the alert closes.
        showDeviceOptionsNotificationOnTop(
            title = MR.strings.activation_success.localized(),
            message = MR.strings.activation_success_description.localized(),
            isSuccess = true
        )

        data = data.copy(
            setupProgress = 100
        )

        hideActivationAlert()
        updateDeviceStatus(deviceTestData)
        updateAccountLocks(
            deviceTestData = deviceTestData
        )
    }

    internal suspend fun eraseDevice(
        deviceTestData: DeviceTestDataRepository,
        factoryResetAfterDiagnostic: Boolean?
    ) {

        // When the device options screen has changed the factory-reset choice, that choice wins
        // over the constructor flag. A null constructor flag counts as no reset.
        val factoryResetAfterDiagnostics = if (data.factoryResetChangedByDeviceOptions) {
            data.eraseDeviceWhenSave
        } else {
            factoryResetAfterDiagnostic == true
        }

        // The erase happens only when the reset is wanted and isActivated is exactly true. A null
        // or false value makes this a no-op with no alert or notification.
        if (factoryResetAfterDiagnostics && data.test.deviceOptionsInfo.isActivated == true) {

            data = data.copy(
                eraseProgress = 10,
                isErasing = true
            )

            showFactoryResetAlert()

            // Each erase step waits so the progress values 10, 30, 70 and 100 stay visible, for
            // about 5 seconds in total.
            delay(2000)

            data = data.copy(
                eraseProgress = 30
            )

            val result = deviceDataRepository.setDeviceActions(
                udid = deviceTestData.uuid,
                deviceCommand = IosCommands.ERASE
            )

            data = data.copy(
                eraseProgress = 70
            )

            delay(2000)

            // The ERASE action reports 0 for success. A null or any other code is shown as an
            // error.
            if (result == null || result != 0) {
                showDeviceOptionsNotificationOnTop(
                    title = MR.strings.factory_reset_error.localized(),
                    message = "",
                    isSuccess = false
                )
            } else {
                showDeviceOptionsNotificationOnTop(
                    title = MR.strings.factory_reset_success.localized(),
                    message = MR.strings.factory_reset_success_description.localized(),
                    isSuccess = true
                )
            }

            data = data.copy(
                eraseProgress = 100
            )

            delay(1000)
            hideFactoryResetAlert()

            // Besides the on-top result above, the same outcome is reported again through the
            // option notification once the alert is hidden.
            showDeviceOptionsNotification(
                option = MR.strings.erase.localized(),
                result = result
            )
        }
    }

    private suspend fun updateDeviceStatus(
        deviceTestData: DeviceTestDataRepository
    ) {
        val deviceStatusInfoUpdated = deviceDataRepository.updateDeviceStatusInfo(deviceTestData.uuid)
        // activationState is stored as its enum name. isActivated is true only for ACTIVATED and
        // the error callback only otherwise, so a null state gives a null name, false and true.
        data = data.copy(
            test = data.test.copy(
                deviceStatusInfo = data.test.deviceStatusInfo.copy(
                    activationState = deviceStatusInfoUpdated.activationState?.name
                ),
                deviceOptionsInfo = data.test.deviceOptionsInfo.copy(
                    isActivated = deviceStatusInfoUpdated.activationState == ActivationState.ACTIVATED
                )
            ),
            deviceOptionsErrorCallback = deviceStatusInfoUpdated.activationState != ActivationState.ACTIVATED
        )

        output(
            DeviceTestComponent.Output.UpdateTestData(
                testData = deviceTestData.copy(
                    deviceStatusInfo = deviceStatusInfoUpdated
                )
            )
        )
    }

    internal suspend fun updateAccountLocks(
        deviceTestData: DeviceTestDataRepository,
        triggerByDeviceLockEvent: Boolean = false,
        deviceLockEventDetected: Boolean = false
    ) {
        // A detected lock event skips the device query and reuses the cached account-lock info
        // with passcode forced to true.
        val accountLocksInfoUpdated = if (deviceLockEventDetected) {
            deviceTestData.deviceAccountLockInfo.copy(
                passcode = true
            )
        } else {
            deviceDataRepository.updateAccountLocksInfo(udid = deviceTestData.uuid)
        }
        val testUpdated = data.test.copy(
            deviceAccountLocksInfo = data.test.deviceAccountLocksInfo.copy(
                MDM = accountLocksInfoUpdated.mdm,
                passcode = accountLocksInfoUpdated.passcode
            )
        )
        // The refreshed account locks are published only after a one-second pause.
        delay(1000)
        data = data.copy(
            test = testUpdated,
            deviceOptionsErrorCallback = data.test.deviceOptionsInfo.isActivated == false,
            passcodeRequiresDeviceLocked = if (!triggerByDeviceLockEvent) {
                accountLocksInfoUpdated.passcodeRequireDeviceLocked == true
            } else {
                false
            },
            passcodeUpdated = true,
            passcodeNewValue = accountLocksInfoUpdated.passcode
        )
        output(
            DeviceTestComponent.Output.UpdateTestData(
                testData = deviceTestData.copy(
                    deviceAccountLockInfo = deviceTestData.deviceAccountLockInfo.copy(
                        mdm = accountLocksInfoUpdated.mdm,
                        passcode = accountLocksInfoUpdated.passcode
                    ),
                    deviceOptionsInfo = testUpdated.deviceOptionsInfo.toIOSDataRepository()
                )
            )
        )
        output(
            DeviceTestComponent.Output.UpdatePasscodeData(
                passcodeRequiresDeviceLocked = data.passcodeRequiresDeviceLocked,
                passcodeUpdated = data.passcodeUpdated,
                passcodeNewValue = data.passcodeNewValue
            )
        )
    }

    private suspend fun skipSetup(
        deviceTestData: DeviceTestDataRepository
    ) {

        val wifiRequired = deviceDataRepository.skipWifiRequired(
            basicInfo = deviceTestData.deviceBasicInfo
        )

        // A null wifiRequired is passed as false.
        deviceDataRepository.skipDeviceSetup(
            udid = deviceTestData.uuid,
            skipWifi = wifiRequired == true,
            wifiSsid = stateLocal.value.wifiSsid,
            wifiPassword = stateLocal.value.wifiPassword
        )

        // If setup does not finish in time, the activation alert is swapped for the
        // manual-activation alert.
        if (!awaitSkipFinish(deviceTestData.uuid)) {
            hideActivationAlert()
            handleManualActivationAlert(showInput = true)
        }
    }

    private suspend fun awaitSkipFinish(udid: String): Boolean {
        var setupInfo = deviceDataRepository.updateDeviceSetupStatusInfo(udid)

        // Polls once a second for at most 80 seconds (1 minute + 20 seconds). The first status
        // read happens before the timeout starts, so a device that is already finished returns
        // without any delay.
        withTimeoutOrNull(1.minutes + 20.seconds) {
            while (setupInfo.finishedAllSteps != true) {
                delay(1000)
                setupInfo = deviceDataRepository.updateDeviceSetupStatusInfo(udid)
            }
        }

        // On timeout, the answer comes from the last status read inside the loop. The result is
        // true only when finishedAllSteps is exactly true, so null counts as not finished.
        return setupInfo.finishedAllSteps == true
    }

    private fun startActivationTimer() {
        // A cancelled java.util.Timer cannot take new tasks, so any earlier countdown is cancelled
        // and a fresh Timer is built before scheduling. Reusing the old one would throw
        // IllegalStateException on a second activation.
        activationTimer.cancel()
        activationTimer = Timer()
        val now = Clock.System.now()
        data = data.copy(
            timeActivationStart = now,
            timeActivationEnd = now.plus(5.minutes)
        )

        // Ticks start at once and repeat every 1000 ms. Each tick stores end minus now, so for a
        // 5-minute window the first tick reads about 5m and the last non-negative tick about 0s.
        activationTimer.scheduleAtFixedRate(
            object : TimerTask() {
                // This runs on the Timer's own thread, not in a component coroutine, so it updates
                // data atomically and never writes back a copy older than the activation's progress.
                override fun run() {
                    stateLocal.update {
                        it.copy(timeActivationLeft = it.timeActivationEnd - Clock.System.now())
                    }

                    // Once the deadline passes, the manual alert flag and the credentials prompt
                    // are cleared. Cancelling inside run() stops any further ticks.
                    if (data.timeActivationLeft.isNegative()) {
                        handleManualActivationAlert(showInput = false)
                        hideInputCredentialsAlert()
                        activationTimer.cancel()
                    }
                }
            }, 0L, 1.seconds.inWholeMilliseconds
        )
    }

    private fun refreshWifiSettings() {
        val wifiSettings = utilRepository.getWifiSettings()
        // Stored settings are adopted only when both SSID and password are non-blank. Otherwise
        // the current values and wifiSettingsExist are left as they were.
        if (!wifiSettings.ssid.isNullOrBlank() && !wifiSettings.password.isNullOrBlank()) {
            data = data.copy(
                wifiSsid = wifiSettings.ssid.orEmpty(),
                wifiPassword = wifiSettings.password.orEmpty(),
                wifiSettingsExist = true
            )
        }
    }

    internal fun handleInputWifiAlert(showInput: Boolean) {
        data = data.copy(
            showInputWifi = showInput
        )
    }

    private fun saveWifiSettings(
        ssid: String,
        password: String
    ) {
        utilRepository.setWifiSettings(
            WifiSettings(ssid, password)
        )
    }

    internal fun setWifi(
        ssid: String,
        password: String,
        save: Boolean
    ) {
        if (save) {
            saveWifiSettings(ssid, password)
            refreshWifiSettings()
        } else {
            // Unsaved input is applied only when both values are non-blank, and it does not set
            // wifiSettingsExist.
            if (ssid.isNotBlank() && password.isNotBlank()) {
                data = data.copy(
                    wifiSsid = ssid,
                    wifiPassword = password
                )
            }
        }
    }

    internal fun handleManualActivationAlert(showInput: Boolean) {
        data = data.copy(
            showActivationManualAlert = showInput
        )
    }

    internal suspend fun startSetupUpdater(
        deviceTestData: DeviceTestDataRepository
    ) {
        // The loop polls once a second until setupIsCompleted becomes true; it never ends
        // otherwise.
        while (!stateLocal.value.setupIsCompleted) {
            val setupInfo = deviceDataRepository.updateDeviceSetupStatusInfo(deviceTestData.uuid)
            val deviceStatus = deviceDataRepository.updateDeviceStatusInfo(deviceTestData.uuid)

            // Setup counts as complete only when all steps are finished and the device reports
            // ACTIVATED. The profile is removed before the state is marked complete.
            if (setupInfo.finishedAllSteps == true && deviceStatus.activationState == ActivationState.ACTIVATED) {
                deviceDataRepository.removeProfile(deviceTestData.uuid)
                data = data.copy(
                    deviceOptionsErrorCallback = false,
                    setupIsCompleted = true
                )
                hideActivationAlert()
                handleManualActivationAlert(showInput = false)
                updateDeviceStatus(deviceTestData)
                updateAccountLocks(
                    deviceTestData = deviceTestData
                )
                // Completion also stops the activation countdown, so its expiry handler cannot
                // reopen the alerts.
                activationTimer.cancel()
            }
            delay(1000)
        }
    }
}
