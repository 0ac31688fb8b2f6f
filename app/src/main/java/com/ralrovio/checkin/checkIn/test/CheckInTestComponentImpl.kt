/*
 * Runs one device check-in test screen. It loads the store's check-in statuses and the last test
 * for the check-in, watches connected devices, and keeps a set of observable values: test data,
 * battery, external and manual diagnostics, QR code and summary. The component's model is built
 * from these values. In skeleton mode, a watched test stream fills sections as parts arrive and,
 * on success, starts the battery and external-diagnostic jobs; otherwise those jobs start at once
 * from the repository passed in. Every long-running coroutine is added to the current state's
 * testingJobs, so stopJobs cancels them together, and each property setter writes straight into
 * its MutableValue, publishing every assignment.
 */
package com.ralrovio.checkin.checkIn.test

import androidx.compose.ui.graphics.ImageBitmap

import ca.gosyer.appdirs.AppDirs

import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.compose.imageFromResource
import com.ralrovio.checkin.base.uiControls.generateQRCode
import com.ralrovio.checkin.base.util.getIMEIHistory
import com.ralrovio.checkin.base.util.getIMEIStatus
import com.ralrovio.checkin.checkIn.test.CheckInTestComponent.Output
import com.ralrovio.checkin.checkIn.test.CheckInTestComponent.State.DeviceTesting
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.CheckInDeviceLogsRequest
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.checkin.server.model.device.CheckInTestResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceStatusMode
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.coroutines.throwIfCancellation
import com.ralrovio.downloader.FileDownloader
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import com.ralrovio.gsm.client.ImeiHistory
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
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.IosDeviceTester
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.ManualTestsPresentation
import com.ralrovio.iosdevicetester.PartsVerificationInfoPresentation
import com.ralrovio.iosdevicetester.RunTestResponseSkeleton
import com.ralrovio.iosdevicetester.TestStatus
import com.ralrovio.iosdevicetester.TestStatus.SUCCESS

import java.io.File
import java.util.Base64

import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Delegates ComponentContext and Dependencies, which is where checkInRepository,
 * deviceDataRepository, deviceDataPresentation, output and logger come from. All state holders
 * below are declared before the init block, because init reads and writes them immediately.
 */
internal class CheckInTestComponentImpl(
    isSkeleton: Boolean,
    context: ComponentContext,
    dependencies: CheckInTestComponent.Dependencies,
    deviceCheckIn: DeviceCheckIn,
    checkInTestData: DeviceTestDataRepository,
    store: Store,
    leadId: Int? = null
) : CheckInTestComponent,
    ComponentContext by context,
    CheckInTestComponent.Dependencies by dependencies {

    /**
     * Starts at DeviceTesting; batteryUpdater keeps polling only while the state still equals
     * DeviceTesting, and testingJobs is read from whatever this value holds.
     */
    internal val state = MutableValue<CheckInTestComponent.State>(DeviceTesting)
    /**
     * Has no backing field and only reads and writes test. Each `testData = testData.copy(...)`
     * therefore emits a separate value, and observers can see the intermediate steps of a
     * multi-line update.
     */
    internal var testData: CheckInTestComponent.Test
        get() = test.value
        set(value) {
            test.value = value
        }
    internal val test =
        MutableValue<CheckInTestComponent.Test>(CheckInTestComponent.Test())

    internal val externalDiagnosticsState =
        MutableValue(ExternalDiagnosticTestsPresentation())
    internal val batteryUpdaterInfoState =
        MutableValue(BatteryInfoPresentation())
    val manualTestsInfoState = MutableValue(ManualTestsPresentation())
    /**
     * A single mutable instance shared across calls: updateManualTestByResult changes its fields
     * in place, and getTest and getTestSkeleton turn it into manualTestsInfo.
     */
    val manualTestsInfoData = DeviceManualDiagnosticsInfo.IOS()


    internal var data: CheckInTestComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    /**
     * Holds the raw external results that getExternalDiagnosticTest computed before event
     * collection began, next to the presentation form in externalDiagnosticTest.
     */
    internal var externalDiagnosticTestsInfoData: DeviceExternalDiagnosticsInfo.IOS
        get() = externalDiagnosticTestsInfoState.value
        set(value) {
            externalDiagnosticTestsInfoState.value = value
        }
    internal var externalDiagnosticTest: ExternalDiagnosticTestsPresentation
        get() = externalDiagnosticsState.value
        set(value) {
            externalDiagnosticsState.value = value
        }

    private var batteryUpdaterInfo: BatteryInfoPresentation
        get() = batteryUpdaterInfoState.value
        set(value) {
            batteryUpdaterInfoState.value = value
        }
    var manualTestsInfo: ManualTestsPresentation
        get() = manualTestsInfoState.value
        set(value) {
            manualTestsInfoState.value = value
        }

    /**
     * Starts as the bundled placeholder image and is replaced only when a QR code is generated for
     * a check-in with a non-empty id.
     */
    internal val qrCodeState = MutableValue(imageFromResource("images/qr.png"))
    private var qrCode: ImageBitmap
        get() = qrCodeState.value
        set(value) {
            qrCodeState.value = value
        }

    internal val stateSummary = MutableValue(IosDeviceSummary())
    var summaryData: IosDeviceSummary
        get() = stateSummary.value
        set(value) {
            stateSummary.value = value
        }

    private val externalDiagnosticTestsInfoState =
        MutableValue(DeviceExternalDiagnosticsInfo.IOS())

    /**
     * Stays at its empty default until a skeleton test reports Success; testSkeletonUpdater then
     * copies the response's sections into it.
     */
    private val checkInTestDataSkeletonState =
        MutableValue(DeviceTestDataRepository())
    internal var checkInTestSkeletonData: DeviceTestDataRepository
        get() = checkInTestDataSkeletonState.value
        /**
         * Only this class writes it, while other code in the module can read it.
         */
        private set(value) {
            checkInTestDataSkeletonState.value = value
        }

    /**
     * Steps in the coroutine run in order. testData first gets the check-in and the mode, then the
     * statuses and the last test are fetched, and only then are connected devices collected.
     * Collecting suspends for as long as the flow runs, so it must stay last. A failed fetch emits
     * Output.Error with the server message, or an empty string when none is given, and the
     * collection still proceeds.
     */
    init {
        resumePauseLaunch {

            testData = testData.copy(
                checkIn = deviceCheckIn,
                isSkeleton = isSkeleton
            )

            when (val res = checkInRepository.getCheckInStatuses(deviceCheckIn.storeId)) {
                is CheckInStatusesResult.Success ->
                    testData = testData.copy(statuses = res.checkInStatuses)

                is CheckInStatusesResult.Error ->
                    output(Output.Error(MR.strings.unexpected_error.localized(), res.data?.message ?: ""))
            }

            when (val res = checkInRepository.findLastTestByCheckInId(deviceCheckIn.id)) {
                is CheckInTestResult.Success ->
                    testData = testData.copy(lastTest = res.deviceTest)

                is CheckInTestResult.Error ->
                    output(Output.Error(MR.strings.unexpected_error.localized(), res.data?.message ?: ""))
            }

            IosDeviceTester.connectedDevices.collect(
                connectedDevicesCollector(
                    this@CheckInTestComponentImpl,
                    isSkeleton,
                    checkInTestData
                )
            )
        }
        // The two modes are mutually exclusive. Skeleton mode starts only the test watcher, which
        // later launches its own battery and diagnostics jobs. Otherwise the diagnostics and
        // battery jobs start now from the repository given to the constructor.
        if (isSkeleton) {
            // Registering the job in testingJobs is what lets stopJobs cancel it.
            data.testingJobs.add(createDestroyLaunch {
                testSkeletonUpdater(checkInTestData)
            })
        }
        if (!isSkeleton) {
            data.testingJobs.add(createDestroyLaunch {
                startExternalDiagnostics(
                    checkInTestData,
                    checkInTestData.deviceInternalDiagnosticInfo,
                    checkInTestData.deviceCapabilitiesInfo
                )
            })
        }

        if (!isSkeleton) {
            data.testingJobs.add(createDestroyLaunch {
                startBatteryUpdater(
                    checkInTestData.uuid,
                    checkInTestData.deviceCapabilitiesInfo
                )
            })
        }

        // Emitted synchronously at the end of construction, before any launched coroutine has
        // necessarily produced results.
        output(Output.IsTesting(true))
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this model is
     * assigned only after the init block above has finished.
     */
    override val model: CheckInTestComponent.Model =
        checkInTestModel(
            component = this,
            checkInTestData = checkInTestData,
            isSkeleton = isSkeleton,
            deviceCheckIn = deviceCheckIn,
            store = store,
            leadId = leadId
        )

    /**
     * Public entry point that forwards to the private polling loop; it returns only when that loop
     * ends, when the state leaves DeviceTesting, or when the job is cancelled.
     */
    suspend fun startBatteryUpdater(
        udid: String,
        capabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ) {
        batteryUpdater(udid, capabilitiesInfo)
    }

    /**
     * Public entry point for the external-diagnostics pipeline; it suspends while device events
     * are being collected.
     */
    suspend fun startExternalDiagnostics(
        checkInTestData: DeviceTestDataRepository,
        internalDiagnosticTestsInfo: DeviceInternalDiagnosticsInfo.IOS,
        capabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ) {
        getExternalDiagnosticTest(
            checkInTestData,
            internalDiagnosticTestsInfo,
            capabilitiesInfo
        )
    }

    /**
     * Converts every section of a fully populated repository into its presentation form and
     * returns the assembled run test. On the way it updates manualTestsInfo, the QR code, the
     * summary's internal and battery problem lists, and possibly showAccountInfo. The capabilities
     * info is passed to most converters, so presentation depends on what the device model
     * supports.
     */
    fun getTest(dataRepository: DeviceTestDataRepository): CheckInTest.CheckInRunTest {
        val basicInfo: DeviceBasicInfo.IOS = dataRepository.deviceBasicInfo
        val deviceStatusInfo: DeviceStatusInfo.IOS = dataRepository.deviceStatusInfo
        val batteryStatusInfo: DeviceBatteryStatusInfo.IOS = dataRepository.deviceBatteryStatusInfo
        val accountLocksInfo: DeviceAccountLocksInfo.IOS = dataRepository.deviceAccountLockInfo
        val partsVerificationInfo: DevicePartsVerificationInfo = dataRepository.devicePartsVerificationInfo
        val internalDiagnosticTestInfo: DeviceInternalDiagnosticsInfo.IOS = dataRepository.deviceInternalDiagnosticInfo
        val optionsInfo: DeviceOptionsInfo = dataRepository.deviceOptionsInfo
        val capabilitiesInfo: DeviceCapabilitiesInfo.IOS = dataRepository.deviceCapabilitiesInfo

        val basicInfoPresentation =
            deviceDataPresentation.basicInfoToPresentation(basicInfo, capabilitiesInfo)
        val deviceStatusInfoPresentation = deviceDataPresentation.deviceStatusToPresentation(
            deviceStatusInfo,
            capabilitiesInfo
        )
        val batteryInfoPresentation = deviceDataPresentation.batteryInfoToPresentation(
            batteryStatusInfo,
            capabilitiesInfo
        )
        val accountLocksInfoPresentation = deviceDataPresentation.accountLocksToPresentation(
            accountLocksInfo
        )
        val partsVerificationPresentation = deviceDataPresentation.partsVerificationToPresentation(
            partsVerificationInfo,
            capabilitiesInfo
        )
        val internalDiagnosticTestsPresentation = deviceDataPresentation
            .internalDiagnosticTestsToPresentation(
                internalDiagnosticTestInfo,
                capabilitiesInfo
            )

        // Rebuilt from the shared manualTestsInfoData, so any manual results already recorded by
        // updateManualTestByResult appear in the new presentation.
        this.manualTestsInfo =
            deviceDataPresentation.manualTestsToPresentation(
                manualTestsInfoData,
                dataRepository.deviceCapabilitiesInfo
            )

        // A QR code is made only for a check-in that has an id. If generateQRCode returns null,
        // the previous image, initially the placeholder, stays.
        if (this.testData.checkIn.id.isNotEmpty()) {
            generateQRCode(basicInfoPresentation.serialNumber)
                ?.let {
                    qrCode = it
                }
        }

        val internalHardwareProblems = deviceDataRepository.getDeviceInternalHardwareProblems(
            internalDiagnosticTestInfo,
            capabilitiesInfo
        )
        // The two summary copies run one after the other, so the second starts from the first.
        // Each copy also publishes to stateSummary.
        summaryData = summaryData.copy(
            internalHardwareProblems = internalHardwareProblems
        )
        val batteryHardwareProblems = deviceDataRepository.getBatteryHardwareProblems(
            batteryStatusInfo,
            capabilitiesInfo
        )
        summaryData = summaryData.copy(
            batteryProblems = batteryHardwareProblems
        )

        // This sets showAccountInfo to true but never resets it to false; only updateAccountLocks
        // can turn it off.
        if (accountLocksInfo.passcodeRequireDeviceLocked == true) {
            this.testData = this.testData.copy(showAccountInfo = true)
        }

        // Rebuilds the options from their four fields rather than passing optionsInfo through.
        val deviceOptionsInfo = DeviceOptionsInfo(
            optionsInfo.isActivated,
            optionsInfo.isAssistiveTouchEnabled,
            optionsInfo.isLanguageSpanish,
            optionsInfo.isLanguageEnglish
        )

        return CheckInTest.CheckInRunTest(
            deviceInfo = basicInfoPresentation,
            deviceStatus = deviceStatusInfoPresentation,
            batteryInfo = batteryInfoPresentation,
            accountLock = accountLocksInfoPresentation,
            partsVerification = partsVerificationPresentation,
            internalDiagnostic = internalDiagnosticTestsPresentation,
            deviceOptions = deviceOptionsInfo
        )
    }

    /**
     * The nullable counterpart of getTest, for a skeleton response whose sections may be missing.
     * Parts verification, internal diagnostics and options fall back to empty defaults. The
     * non-null assertions make capabilitiesInfo, internalDiagnosticTestInfo and batteryStatusInfo
     * preconditions for reaching the return.
     */
    private fun getTestSkeleton(response: RunTestResponseSkeleton): CheckInTest.CheckInRunTest {

        val basicInfo: DeviceBasicInfo.IOS? = response.basicInfo
        val deviceStatusInfo: DeviceStatusInfo.IOS? = response.deviceStatusInfo
        val batteryStatusInfo: DeviceBatteryStatusInfo.IOS? = response.batteryStatusInfo
        val accountLocksInfo: DeviceAccountLocksInfo.IOS? = response.accountLocksInfo
        val partsVerificationInfo: DevicePartsVerificationInfo? = response.partsVerificationInfo
        val internalDiagnosticTestInfo: DeviceInternalDiagnosticsInfo.IOS? = response.internalDiagnosticTestInfo
        val optionsInfo: DeviceOptionsInfo? = response.deviceOptionsInfo
        val capabilitiesInfo: DeviceCapabilitiesInfo.IOS? = response.capabilitiesInfo

        val basicInfoPresentation =
            deviceDataPresentation.basicInfoToPresentation(basicInfo, capabilitiesInfo)
        val deviceStatusInfoPresentation = deviceDataPresentation.deviceStatusToPresentation(
            deviceStatusInfo,
            capabilitiesInfo
        )
        val batteryInfoPresentation = deviceDataPresentation.batteryInfoToPresentation(
            batteryStatusInfo,
            capabilitiesInfo
        )
        val accountLocksInfoPresentation = deviceDataPresentation.accountLocksToPresentation(
            accountLocksInfo
        )
        val partsVerificationPresentation =
            partsVerificationInfo?.let { deviceDataPresentation.partsVerificationToPresentation(it, capabilitiesInfo) }
        val internalDiagnosticTestsPresentation =
            internalDiagnosticTestInfo?.let { deviceDataPresentation.internalDiagnosticTestsToPresentation(it, capabilitiesInfo) }

        // Requires capabilitiesInfo to be present; with a null value the let yields null and the
        // assertion throws.
        this.manualTestsInfo = capabilitiesInfo?.let {
            deviceDataPresentation.manualTestsToPresentation(
                manualTestsInfoData,
                it
            )
        }!!

        if (this.testData.checkIn.id.isNotEmpty()) {
            generateQRCode(basicInfoPresentation.serialNumber)
                ?.let {
                    qrCode = it
                }
        }

        val internalHardwareProblems = internalDiagnosticTestInfo?.let {
            deviceDataRepository.getDeviceInternalHardwareProblems(
                it,
                capabilitiesInfo
            )
        }

        // Requires the internal diagnostics to have produced a problem list, because the assertion
        // is applied to the result of the let.
        this.summaryData =
            internalHardwareProblems?.let { summaryData.copy(internalHardwareProblems = it) }!!

        val batteryHardwareProblems = batteryStatusInfo?.let {
            deviceDataRepository.getBatteryHardwareProblems(
                it,
                capabilitiesInfo
            )
        }
        this.summaryData =
            batteryHardwareProblems?.let { summaryData.copy(batteryProblems = it) }!!

        // A missing options section becomes a default DeviceOptionsInfo instead of failing.
        val deviceOptionsInfo = optionsInfo ?: DeviceOptionsInfo()

        return CheckInTest.CheckInRunTest(
            deviceInfo = basicInfoPresentation,
            deviceStatus = deviceStatusInfoPresentation,
            batteryInfo = batteryInfoPresentation,
            accountLock = accountLocksInfoPresentation,
            partsVerification = partsVerificationPresentation ?: PartsVerificationInfoPresentation(),
            internalDiagnostic = internalDiagnosticTestsPresentation
                ?: InternalDiagnosticTestsPresentation(),
            deviceOptions = deviceOptionsInfo
        )
    }

    /**
     * Collects the watched test for this device uuid and handles three response kinds. Part marks
     * each section SUCCESS as soon as its data is present. Error marks all eight sections ERROR.
     * Success marks all eight SUCCESS, builds the test, and fills the skeleton repository. It then
     * starts the skeleton battery and diagnostics jobs, leaves skeleton mode and emits
     * TestReadySkeleton.
     */
    private suspend fun testSkeletonUpdater(checkInTestData: DeviceTestDataRepository) {
        deviceDataRepository.watchTest(checkInTestData.uuid).collect {
            when (it) {
                is RunTestResponseSkeleton.Success -> {
                    testData = testData.copy(deviceInfoStatus = SUCCESS)
                    testData = testData.copy(deviceStatusInfoStatus = SUCCESS)
                    testData = testData.copy(accountLocksInfoStatus = SUCCESS)
                    testData = testData.copy(batteryStatusInfoStatus = SUCCESS)
                    testData = testData.copy(partsVerificationInfoStatus = SUCCESS)
                    testData = testData.copy(internalDiagnosticsInfoStatus = SUCCESS)
                    testData = testData.copy(capabilitiesInfoStatus = SUCCESS)
                    testData = testData.copy(deviceOptionsInfoStatus = SUCCESS)
                    // Built after the statuses are set, so the UI shows every section as done
                    // before the test content arrives.
                    val test = getTestSkeleton(it)
                    testData = testData.copy(test = test)
                    // Copies the response's sections into the skeleton repository so later code
                    // can work from one repository, as it does in non-skeleton mode. The options
                    // are rebuilt field by field from the response.
                    checkInTestSkeletonData = checkInTestSkeletonData.copy(
                        uuid = it.udid,
                        deviceBasicInfo = it.basicInfo,
                        deviceStatusInfo = it.deviceStatusInfo,
                        deviceBatteryStatusInfo = it.batteryStatusInfo,
                        deviceAccountLockInfo = it.accountLocksInfo,
                        devicePartsVerificationInfo = it.partsVerificationInfo,
                        deviceInternalDiagnosticInfo = it.internalDiagnosticTestInfo,
                        deviceOptionsInfo = DeviceOptionsInfo(
                            it.deviceOptionsInfo.isActivated,
                            it.deviceOptionsInfo.isAssistiveTouchEnabled,
                            it.deviceOptionsInfo.isLanguageSpanish,
                            it.deviceOptionsInfo.isLanguageEnglish
                        ),
                        deviceCapabilitiesInfo = it.capabilitiesInfo
                    )

                    // These jobs are registered like the ones in init, so stopJobs also cancels
                    // jobs started from a Success response.
                    data.testingJobs.add(createDestroyLaunch {
                        skeletonBatteryUpdaterJob(
                            this@CheckInTestComponentImpl,
                            checkInTestData,
                            it
                        )
                    })
                    data.testingJobs.add(createDestroyLaunch {
                        skeletonExternalDiagnosticsJob(
                            this@CheckInTestComponentImpl,
                            checkInTestData,
                            it
                        )
                    })
                    // Switched off only after the follow-up jobs are launched, so reaching the
                    // ready state implies they are already running.
                    testData = testData.copy(isSkeleton = false)
                    output(
                        Output.TestReadySkeleton(
                            MR.strings.login_confirm_password_success.localized(),
                            MR.strings.checkins_testing_test_ready.localized()
                        )
                    )
                }
                is RunTestResponseSkeleton.Part -> {
                    // Each section is marked independently as its data first appears; sections
                    // absent from this part keep their previous status.
                    if (it.basicInfo != null && testData.deviceInfoStatus != SUCCESS) {
                        testData = testData.copy(deviceInfoStatus = SUCCESS)
                    }
                    if (it.deviceStatusInfo != null) {
                        testData = testData.copy(deviceStatusInfoStatus = SUCCESS)
                    }
                    if (it.accountLocksInfo != null) {
                        testData = testData.copy(accountLocksInfoStatus = SUCCESS)
                    }
                    if (it.internalDiagnosticTestInfo != null) {
                        testData = testData.copy(internalDiagnosticsInfoStatus = SUCCESS)
                    }
                    if (it.partsVerificationInfo != null) {
                        testData = testData.copy(partsVerificationInfoStatus = SUCCESS)
                    }
                    if (it.capabilitiesInfo != null) {
                        testData = testData.copy(capabilitiesInfoStatus = SUCCESS)
                    }
                    if (it.deviceOptionsInfo != null) {
                        testData = testData.copy(deviceOptionsInfoStatus = SUCCESS)
                    }
                }
                is RunTestResponseSkeleton.Error -> {
                    // Every section is marked ERROR together, including ones that earlier parts
                    // had already marked SUCCESS.
                    testData = testData.copy(deviceInfoStatus = TestStatus.ERROR)
                    testData = testData.copy(deviceStatusInfoStatus = TestStatus.ERROR)
                    testData = testData.copy(accountLocksInfoStatus = TestStatus.ERROR)
                    testData = testData.copy(batteryStatusInfoStatus = TestStatus.ERROR)
                    testData = testData.copy(partsVerificationInfoStatus = TestStatus.ERROR)
                    testData = testData.copy(internalDiagnosticsInfoStatus = TestStatus.ERROR)
                    testData = testData.copy(capabilitiesInfoStatus = TestStatus.ERROR)
                    testData = testData.copy(deviceOptionsInfoStatus = TestStatus.ERROR)
                }
            }
        }
    }

    /**
     * First derives a Face ID warning from the internal IR camera and IR projector checks,
     * counting a part only when the device reports having it. The branches are tried in order, so
     * both parts damaged gives the combined message rather than either single one. For example, a
     * damaged camera with a healthy projector selects the second branch. The result is published
     * with its tooltip, then device events are collected; the collector receives the same tooltip
     * text.
     */
    private suspend fun getExternalDiagnosticTest(
        checkInTestData: DeviceTestDataRepository,
        deviceInternalDiagnosticInfo: DeviceInternalDiagnosticsInfo.IOS,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ) {
        // With no damaged IR part, this stays at its default and the tooltip stays empty.
        var externalDiagnosticTestsInfo = DeviceExternalDiagnosticsInfo.IOS()
        var faceIDTooltipInfo = ""
        if (deviceInternalDiagnosticInfo.frontIRCameraIC == InternalDiagnosticTestResult.DAMAGED &&
            deviceCapabilitiesInfo.hasFrontIRCamera == true &&
            deviceInternalDiagnosticInfo.frontIRProjectorIC == InternalDiagnosticTestResult.DAMAGED &&
            deviceCapabilitiesInfo.hasFrontIRProjector == true
        ) {
            externalDiagnosticTestsInfo =
                externalDiagnosticTestsInfo.copy(faceId = ExternalDiagnosticTestResult.WARNING)
            faceIDTooltipInfo = "IR Camera and Front IR Projector are failing.\nFace ID might be presenting issues because\nof this."
        } else if (deviceInternalDiagnosticInfo.frontIRCameraIC == InternalDiagnosticTestResult.DAMAGED &&
            deviceCapabilitiesInfo.hasFrontIRCamera == true
        ) {
            externalDiagnosticTestsInfo =
                externalDiagnosticTestsInfo.copy(faceId = ExternalDiagnosticTestResult.WARNING)
            faceIDTooltipInfo = "IR Camera test failed. The Face ID\nfunctionality might be presenting issues\nbecause of this."
        } else if (deviceInternalDiagnosticInfo.frontIRProjectorIC == InternalDiagnosticTestResult.DAMAGED &&
            deviceCapabilitiesInfo.hasFrontIRProjector == true
        ) {
            externalDiagnosticTestsInfo =
                externalDiagnosticTestsInfo.copy(faceId = ExternalDiagnosticTestResult.WARNING)
            faceIDTooltipInfo = "Front IR Projector is failing. Face ID might\nbe presenting issues because of this.\n"
        }
        externalDiagnosticTest = deviceDataPresentation.externalDiagnosticTestsToPresentation(
            externalDiagnosticTestsInfo,
            deviceCapabilitiesInfo
        )
        // Applied after the presentation is built, because the converter takes only the raw
        // results and capabilities.
        externalDiagnosticTest = externalDiagnosticTest.copy(faceIdResultWarningTooltip = faceIDTooltipInfo)


        // Stored before collection starts, so the raw results are available while events are
        // processed.
        externalDiagnosticTestsInfoData = externalDiagnosticTestsInfo
        // The extra true argument is passed only on Windows and only when the repository reports a
        // noisy log for this device's basic info. A null answer counts as not noisy.
        val watchEventsFlow =
            if (Environment.os == OS.WINDOWS &&
                deviceDataRepository.deviceHasNoisyLog(checkInTestData.deviceBasicInfo) == true
            ) {
                deviceDataRepository.watchEvents(
                    checkInTestData.uuid,
                    deviceCapabilitiesInfo, true
                )
            } else {
                deviceDataRepository.watchEvents(
                    checkInTestData.uuid,
                    deviceCapabilitiesInfo
                )
            }
        watchEventsFlow.collect(
            externalDiagnosticsCollector(
                this,
                checkInTestData,
                deviceCapabilitiesInfo,
                faceIDTooltipInfo
            )
        )
    }

    /**
     * Any result that is not PASS becomes DAMAGED for each of the sixteen external checks. For
     * example, a faceId of WARNING, or any other non-PASS value, ends up DAMAGED, while PASS
     * entries are kept. Results already DAMAGED stay the same.
     */
    internal fun convertExternalHardwareTestsToDamaged(
        externalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.IOS
    ): DeviceExternalDiagnosticsInfo.IOS {
        var testInfo = externalDiagnosticTestsInfo
        if (testInfo.ringerOn != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(ringerOn = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.ringerOff != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(ringerOff = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.actionButton != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(actionButton = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.captureButton != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(captureButton = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.powerButton != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(powerButton = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.homeButton != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(homeButton = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.volumeUp != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(volumeUp = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.volumeDown != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(volumeDown = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.touchscreen != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(touchscreen = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.proximity != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(proximity = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.audioJack != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(audioJack = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.faceId != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(faceId = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.touchId != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(touchId = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.accelGyro != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(accelGyro = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.mic != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(mic = ExternalDiagnosticTestResult.DAMAGED)
        }
        if (testInfo.hallEffect != ExternalDiagnosticTestResult.PASS) {
            testInfo = testInfo.copy(hallEffect = ExternalDiagnosticTestResult.DAMAGED)
        }
        return testInfo
    }

    /**
     * Polls battery data every five seconds for as long as the state is DeviceTesting. A reading
     * is shown only when health, temperature and charge count are all present; otherwise the last
     * shown value stays. The state is checked only between sleeps, so a change takes effect after
     * the current delay ends.
     */
    private suspend fun batteryUpdater(
        uuid: String,
        deviceCapabilitiesInfo: DeviceCapabilitiesInfo.IOS
    ) {
        while (data == DeviceTesting) {
            val batteryInfo = deviceDataRepository.updateBatteryInfo(uuid)
            if (batteryInfo.batteryHealth != null && batteryInfo.temperature != null &&
                batteryInfo.chargeTimes != null
            ) {
                val currentTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                // Zero-pads each time component by hand. For example, 9 h, 5 min and 7 s becomes
                // "Read at 09:05:07"; values of 10 or more are used as they are.
                val secondsValue = if (currentTime.second > 9) currentTime.second.toString()
                else "0${currentTime.second}"
                val minutesValue = if (currentTime.minute > 9) currentTime.minute.toString()
                else "0${currentTime.minute}"
                val hoursValue = if (currentTime.hour > 9) currentTime.hour.toString()
                else "0${currentTime.hour}"
                batteryUpdaterInfo = deviceDataPresentation
                    .batteryInfoToPresentation(batteryInfo, deviceCapabilitiesInfo)
                    .copy(lastUpdated = "Read at $hoursValue:$minutesValue:$secondsValue")
            }
            delay(5000)
        }
    }

    /**
     * Refreshes the passcode shown in the account-lock section. When a device-lock event was
     * detected, it reuses the cached lock info with the event flag set instead of querying the
     * device. Otherwise it re-reads the lock info through deviceDataRepository. Only the passcode
     * field of the existing account-lock presentation is replaced.
     */
    suspend fun updateAccountLocks(
        deviceTestData: DeviceTestDataRepository,
        triggerByDeviceLockEvent: Boolean = false,
        deviceLockEventDetected: Boolean = false
    ) {
        val accountLocksInfo: DeviceAccountLocksInfo.IOS =
            if (deviceLockEventDetected) {
                deviceTestData.deviceAccountLockInfo.copy(
                    deviceLockEventDetected = true
                )
            } else {
                deviceDataRepository.updateAccountLocksInfo(deviceTestData.uuid)
            }
        val accountLocksInfoPresentation =
            deviceDataPresentation.accountLocksToPresentation(accountLocksInfo)
        val newAccountLock = testData.test.accountLock.copy(
            passcode = accountLocksInfoPresentation.passcode
        )
        val newTestData = testData.test.copy(accountLock = newAccountLock)

        // Waits one second before publishing the new data.
        delay(1000)
        // A call triggered by the device-lock event always hides the account info. Other calls
        // show it only when a passcode still requires the device to be locked; a null value counts
        // as false.
        testData = testData.copy(
            test = newTestData,
            showAccountInfo = if (!triggerByDeviceLockEvent) {
                accountLocksInfo.passcodeRequireDeviceLocked == true
            } else {
                false
            },
            accountLocksUpdated = true,
            passcode = accountLocksInfo.passcode
        )
    }

    /**
     * Cancels every job in the current state's testingJobs but leaves them in the list.
     */
    fun stopJobs() {
        data.testingJobs.forEach {
            it.cancel()
        }
    }

    /**
     * Only a result of exactly 1 records wireless charging as PASS; null and every other value
     * record DAMAGED. The shared manualTestsInfoData is changed in place, then its presentation
     * and the summary's manual-test problems are both rebuilt from it.
     */
    fun updateManualTestByResult(result: Int?, capabilitiesInfo: DeviceCapabilitiesInfo.IOS) {
        if (result != null && result == 1) {
            this.manualTestsInfoData.wirelessCharging = ManualTestResult.PASS
        } else {
            this.manualTestsInfoData.wirelessCharging = ManualTestResult.DAMAGED
        }
        this.manualTestsInfo =
            deviceDataPresentation.manualTestsToPresentation(
                this.manualTestsInfoData,
                capabilitiesInfo
            )
        val manualTestProblems =
            deviceDataRepository.getDeviceManualTestHardwareProblems(
                this.manualTestsInfoData,
                capabilitiesInfo
            )
        this.summaryData = summaryData.copy(manualTestsProblems = manualTestProblems)
    }

    /**
     * The first copy sets the status and marks the IMEI check as done in one emission; the history
     * follows in a second emission.
     */
    fun getGSMImeiStatus(
        blackListStatus: String,
        greyListStatus: String,
        imeiHistory: List<ImeiHistory>
    ) {
        testData = testData.copy(imeiStatus = blackListStatus.getIMEIStatus(greyListStatus), deviceImeiStatus = true)
        val imeiPresentationHistory = imeiHistory.getIMEIHistory()
        testData = testData.copy(imeiHistory = imeiPresentationHistory)
    }

    /**
     * Prefers a read-only status in DEFAULT mode named "checked in", compared in lowercase so
     * "Checked In" also matches. If none matches, it falls back to the first status, which
     * requires statuses to be non-empty.
     */
    fun getCheckedInStatusOrDefault() = testData.statuses
        .firstOrNull { status ->
            status.readOnly &&
                    status.mode == DeviceStatusMode.DEFAULT &&
                    status.name.lowercase() == "checked in"
        }?.id ?: testData.statuses[0].id

    /**
     * Collects every file in the app's logs folder under the user data directory and uploads each
     * non-empty file as Base64 for the given test. Each file is handled on its own, so one failure
     * does not stop the rest.
     */
    suspend fun saveRawData(testId: Int) {
        // A missing or unreadable folder gives null from listFiles, which orEmpty turns into an
        // empty list, so the function returns early.
        val logFiles = File(AppDirs("AdCentral").getUserDataDir(), "logs")
            .listFiles()
            .orEmpty()
            .map { file ->
                LocalDeviceCheckInFile(
                    filePath = file.absolutePath,
                    status = FileDownloader
                        .getFileSize(file.absolutePath)
                        .takeIf { fileSize ->
                            fileSize < 3F
                        }?.let { FileStatus.UPLOADED } ?: FileStatus.ERROR,
                    fileName = file.name
                )
            }

        if (logFiles.isEmpty()) {
            return
        }
        logFiles.forEach { localDeviceCheckInFile ->
            try {
                FileDownloader.getFileContent(localDeviceCheckInFile.filePath)?.let {
                    if (it.isNotEmpty()) {
                        checkInRepository.uploadCheckInDeviceRawFile(
                            CheckInDeviceLogsRequest(
                                storeId = testData.checkIn.storeId,
                                testId = testId,
                                fileName = localDeviceCheckInFile.fileName,
                                fileBytesBase64 = Base64.getEncoder().encodeToString(it)
                            )
                        )
                    }
                }
            } catch (exception: Exception) {
                // Cancellation is rethrown so the coroutine stops; any other exception is only
                // logged, and the loop moves to the next file.
                exception.throwIfCancellation()
                logger.w(exception)
            } finally {
                // Runs whether the upload succeeded, was skipped as empty, or failed, so every
                // listed log file is deleted locally.
                File(localDeviceCheckInFile.filePath).delete()
            }
        }
    }
}
