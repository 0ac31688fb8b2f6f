/*
 * Connects the Android check-in test screen to its component. It exposes the component's
 * observable values to the UI. It turns user actions into replacement copies of
 * component.testData, into step blocks launched on the component's lifecycle, and into outputs.
 * Most handlers replace testData with a copy rather than mutate it, so the newest copy is the
 * state that later handlers and launched steps read. Two request getters build server payloads,
 * one for a device test and one for a new check-in. Each merges checkInTestData with the user's
 * edits and counts hardware issues from four problem lists. Finishing either saves through
 * onSaveTest, when the check-in id is empty, or launches the finish step; the reset paths wait up
 * to 15 seconds for a result before reporting an error.
 */
package com.ralrovio.checkin.checkIn.test

import androidx.compose.ui.graphics.ImageBitmap
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.localization.MR
import com.arkivanov.decompose.value.Value
import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.device.toAndroidDataRepository
import com.ralrovio.checkin.model.DeviceIdentifierModel
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInV2Request
import com.ralrovio.checkin.server.model.device.CreateDeviceTestRequest
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceCheckInTestRating
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.diagnostic.verifiedId
import com.ralrovio.checkin.server.model.device.NewDeviceTest
import com.ralrovio.environment.Environment
import com.ralrovio.iosdevicetester.DeviceTestStatus
import com.ralrovio.iosdevicetester.DeviceTestType
import com.ralrovio.iosdevicetester.InitialFormResponse
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.TestResponse
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds no state of its own beyond the constructor values; everything mutable lives in component.
 * leadId is read only by createDeviceCheckInRequest, and store by the print-data path and
 * createDeviceCheckInRequest.
 */
internal class CheckInTestAndroidComponentImplModel(
    internal val component: CheckInTestAndroidComponentImpl,
    private val checkInTestData: AndroidDeviceTestDataRepository,
    private val store: Store,
    private val deviceCheckIn: DeviceCheckIn,
    private val leadId: Int?
) : CheckInTestAndroidComponent.Model {

    /**
     * These three are captured once at construction, while the three getters below re-read the
     * component on every access and so follow any Value the component swaps in later.
     */
    override val state: Value<CheckInTestAndroidComponent.State> = component.state

    override val testState: Value<CheckInTestAndroidComponent.Test> = component.test

    override val externalDiagnosticsState: Value<DeviceExternalDiagnosticsInfo> =
        component.externalDiagnosticsState

    override val batteryUpdaterInfoState: Value<DeviceBatteryStatusInfo>
        get() = component.batteryUpdaterInfoState

    override val manualTestsInfoState: Value<DeviceManualDiagnosticsInfo>
        get() = component.manualTestsInfoState

    override val qrCodeState: Value<ImageBitmap>
        get() = component.qrCodeState

    /**
     * coroutineScope makes the call wait for any child coroutines started inside the block; a
     * failure in one cancels the rest. The parameter shadows the constructor's deviceCheckIn.
     */
    internal suspend fun getPrintData(deviceCheckIn: DeviceCheckIn): PrintInfoModel = coroutineScope {
        getPrintDataBlock(deviceCheckIn, component, checkInTestData, store)
    }

    internal suspend fun getDeviceIdentifierData(deviceCheckIn: DeviceCheckIn): DeviceIdentifierModel = coroutineScope {
        getDeviceIdentifierDataBlock(deviceCheckIn, component)
    }

    /**
     * Recomputed on every read, so it snapshots testData and the manual and external test data as
     * they are at that moment.
     */
    internal val createDeviceTestRequest: CreateDeviceTestRequest
        get() {
            // A blank IMEI falls back to the check-in's device id
            val deviceId = component.testData.test.deviceBasicInfo.imei?.let { imei ->
                if (imei.isBlank()) deviceCheckIn.deviceId else imei
            }
            // In both branches IMEI and IMEI2 come from testData; only an edit by the user also
            // brings in testData.modelName. Without an edit, the repository's model name is kept.
            val basicInfo = when {
                component.testData.dataChangedByUser -> {
                    checkInTestData.deviceBasicInfo.copy(
                        modelName = component.testData.modelName,
                        imei = component.testData.imei,
                        imei2 = component.testData.imei2
                    )
                }

                else -> {
                    checkInTestData.deviceBasicInfo.copy(
                        imei = component.testData.imei,
                        imei2 = component.testData.imei2
                    )
                }
            }
            // All four problem lists are checked against the same capabilities info. External and
            // manual results are converted from the component's current data, so changes from
            // onChangeManualTests appear here.
            val deviceInternalHardwareProblems =
                component.deviceDataRepository.getDeviceInternalHardwareProblems(
                    internalDiagnosticInfo = checkInTestData.deviceInternalDiagnosticInfo,
                    deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
                )
            val deviceExternalHardwareProblems =
                component.deviceDataRepository.getDeviceExternalHardwareProblems(
                    externalDiagnosticTest = component.externalDiagnosticTestsInfoData.toAndroidDataRepository(),
                    deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
                )
            val deviceManualTestHardwareProblems =
                component.deviceDataRepository.getDeviceManualTestHardwareProblems(
                    manualTestsInfo = component.manualTestsInfoData.toAndroidDataRepository(),
                    deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
                )
            val batteryHardwareProblems =
                component.deviceDataRepository.getBatteryHardwareProblems(
                    batteryInfo = checkInTestData.deviceBatteryStatusInfo,
                    deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
                )
            // The summary is used only to count issues: the size of getDeviceIssues becomes
            // totalDamagedTests below.
            val deviceSummary = AndroidDeviceSummary(
                internalHardwareProblems = deviceInternalHardwareProblems,
                manualTestsProblems = deviceManualTestHardwareProblems,
                externalHardwareProblems = deviceExternalHardwareProblems,
                batteryProblems = batteryHardwareProblems
            )

            // A null deviceId, which happens when the test's IMEI is null, is sent as an empty
            // string.
            return CreateDeviceTestRequest(
                deviceTest = NewDeviceTest(
                    checkInId = deviceCheckIn.id,
                    storeId = deviceCheckIn.storeId,
                    deviceId = deviceId ?: "",
                    deviceType = deviceCheckIn.deviceType,
                    deviceManufacturer = deviceCheckIn.deviceManufacturer,
                    deviceModel = when {
                        // Only an empty-string model name counts here; a null one falls to the
                        // else branch and yields "". Example: test model "" with basicInfo model
                        // "X1" gives "X1"; test model "" with basicInfo model "" or null gives
                        // "-".
                        component.testData.test.deviceBasicInfo.modelName?.isEmpty() == true -> {
                            basicInfo.modelName?.takeIf { it.isNotEmpty() } ?: "-"
                        }
                        else -> {
                            component.testData.test.deviceBasicInfo.modelName ?: ""
                        }
                    },
                    version = "3",
                    results = TestResponse.RunTestAndroidResponse(
                        deviceId = component.testData.test.deviceBasicInfo.udid ?: "",
                        deviceBasicInfo = basicInfo,
                        deviceStatusInfo = checkInTestData.deviceStatusInfo,
                        deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo,
                        deviceAccountLocksInfo = checkInTestData.deviceAccountLocksInfo,
                        deviceBatteryStatusInfo = checkInTestData.deviceBatteryStatusInfo,
                        deviceInternalDiagnosticInfo = checkInTestData.deviceInternalDiagnosticInfo,
                        deviceExternalDiagnosticInfo = component.convertExternalHardwareTestsToDamaged(
                            component.externalDiagnosticTestsInfoData.toAndroidDataRepository()
                        ),
                        deviceExternalDiagnosticReport = component.manualTestsInfoData.toAndroidDataRepository(),
                        totalEmptyKeys = checkInTestData.totalEmptyKeys,
                        totalDamagedTests = component.deviceDataRepository.getDeviceIssues(
                            deviceSummary = deviceSummary
                        ).size,
                        testStatus = DeviceTestStatus(0, "NEW", -39339),
                        testType = DeviceTestType.CHECK_INS,
                        operatingSystem = Environment.os.displayName
                    ),
                )
            )
        }

    /**
     * withTimeoutOrNull returns null when 15000 ms pass before waitForFactoryResetResult returns;
     * the error path below runs only in that case.
     */
    internal suspend fun waitForFactoryResetCompleted() {
        val completed =
            withTimeoutOrNull(15000L) {
                component.waitForFactoryResetResult()
            }
        // On timeout, factoryResetStarted is cleared and jobs are stopped before the error is
        // emitted, so the error reaches a state with no reset in progress.
        if (completed == null) {
            component.testData = component.testData.copy(
                factoryResetStarted = false
            )
            component.stopJobs()
            component.output(
                CheckInTestAndroidComponent.Output.FactoryResetError(
                    title = MR.strings.unexpected_error.localized(),
                    message = MR.strings.diagnostic_android_test_erase_error.localized()
                )
            )
        }
    }

    /**
     * The manual-tests and uninstall-helper steps are tied to the create/destroy lifecycle and the
     * upload step to resume/pause. The
     * loading flag and job stop at the end run in this same call, right after the launches are
     * registered.
     */
    override fun onSaveTest() {
        component.testData = component.testData.copy(loading = true)
        component.createDestroyLaunch(
            block = onSaveManualTestsStep(component = component, checkInTestData = checkInTestData),
        )
        component.createDestroyLaunch(
            block = onSaveUninstallHelperStep(
                component = component,
                checkInTestData = checkInTestData
            )
        )
        // Only the upload step gets deviceCheckIn and this model; the two steps above get only the
        // component and repository.
        component.resumePauseLaunch(
            block = onSaveUploadTestStep(
                deviceCheckIn = deviceCheckIn,
                component = component,
                model = this
            )
        )
        component.testData = component.testData.copy(loading = false)
        component.stopJobs()
    }

    /**
     * runBlocking holds the calling thread until onCancelStep finishes, and only when the helper
     * is installed. After that the cleanup always runs: jobs stop, the state becomes finished, and
     * IsTesting(false) is sent before Cancel.
     */
    override fun onCancel() {
        if (component.testData.helperIsInstalled) {
            runBlocking {
                onCancelStep(checkInTestData)
            }
        }
        component.stopJobs()
        component.data = CheckInTestAndroidComponent.State.DeviceTestFinished
        component.output(CheckInTestAndroidComponent.Output.IsTesting(false))
        component.output(CheckInTestAndroidComponent.Output.Cancel)
    }

    /**
     * Creates a fresh rating, so any comment from an earlier second step is dropped.
     */
    override fun onRateFirstStep(result: Boolean) {
        val rate = DeviceCheckInTestRating(isGood = result)
        component.testData = component.testData.copy(rate = rate)
    }

    /**
     * With no rating from the first step, rate stays null and the comment is discarded.
     */
    override fun onRateSecondStep(comment: String) {
        val rate = component.testData.rate?.copy(comment = comment)
        component.testData = component.testData.copy(rate = rate)
    }

    override fun onStopJobs() {
        component.stopJobs()
    }

    /**
     * An empty argument means "leave unchanged": it is neither written to testData nor reported in
     * the edit map.
     */
    override fun onSetDeviceInfo(
        modelName: String,
        imei: String,
        imei2: String,
        finish: Boolean
    ) {
        // Collects only the fields actually entered, keyed by display labels, for the
        // DeviceInfoEdit output.
        val infoEdited = mutableMapOf<String, String>()
        // The alert is hidden first, whatever was entered.
        var copy = component.testData.copy(showDeviceInfoAlert = false)
        component.testData = copy
        if (modelName.isNotEmpty()) {
            copy = component.testData.copy(modelName = modelName)
            component.testData = copy
            infoEdited["Model Name"] = modelName
        }
        if (imei.isNotEmpty()) {
            copy = component.testData.copy(imei = imei)
            component.testData = copy
            infoEdited["IMEI"] = imei
        }
        if (imei2.isNotEmpty()) {
            copy = component.testData.copy(imei2 = imei2)
            component.testData = copy
            infoEdited["IMEI2"] = imei2
        }
        // For the rebuilt test, empty inputs fall back to the repository. Example: modelName "",
        // imei "123" gives the repository model with IMEI "123".
        val newModelName =
            if (modelName.isEmpty()) checkInTestData.deviceBasicInfo.modelName else modelName
        val newImei = if (imei.isEmpty()) checkInTestData.deviceBasicInfo.imei else imei
        val newImei2 = if (imei2.isEmpty()) checkInTestData.deviceBasicInfo.imei2 else imei2
        val newBasicInfo = checkInTestData.deviceBasicInfo.copy(
            modelName = newModelName,
            imei = newImei,
            imei2 = newImei2
        )
        // The edited repository is a local copy; the constructor's checkInTestData keeps its
        // original basic info, which the request getters still read.
        val newCheckInTestData = checkInTestData.copy(deviceBasicInfo = newBasicInfo)
        // getTest rebuilds the test from the edited copy, so test.deviceBasicInfo now reflects the
        // inputs that onValidateTest and the request getters check.
        val test = component.getTest(
            dataRepository = newCheckInTestData
        )
        component.testData = component.testData.copy(test = test)
        // Set even when all three inputs were empty, which then makes the request getters take
        // modelName, IMEI and IMEI2 from testData.
        component.testData = component.testData.copy(
            dataChangedByUser = true
        )
        component.output(CheckInTestAndroidComponent.Output.DeviceInfoEdit(info = infoEdited))
        if (finish) {
            onFinishTest()
        }
    }

    /**
     * Dismisses the device-info alert without recording anything; finish still proceeds to
     * onFinishTest.
     */
    override fun onAddLater(finish: Boolean) {
        component.testData = component.testData.copy(
            showDeviceInfoAlert = false
        )
        if (finish) {
            onFinishTest()
        }
    }

    /**
     * Only empty strings trigger the alert; a null model name or IMEI goes straight to
     * onFinishTest. Example: model "", IMEI "123" shows the alert with the model input and sets
     * validationTest.
     */
    override fun onValidateTest() {
        if (component.testData.test.deviceBasicInfo.modelName?.isEmpty() == true
            || component.testData.test.deviceBasicInfo.imei?.isEmpty() == true
        ) {
            onUpdateModelName()
            component.testData = component.testData.copy(validationTest = true)
        } else {
            onFinishTest()
        }
    }

    /**
     * Routes on the check-in id: an empty id goes to onSaveTest, and any other id launches the
     * finish step with this model.
     */
    override fun onFinishTest() {
        when (deviceCheckIn.id) {
            "" -> {
                onSaveTest()
            }

            else -> {
                // Loading is raised before the launch; nothing in this method lowers it again.
                component.testData = component.testData.copy(loading = true)
                component.resumePauseLaunch(
                    block = onFinishTestStep(
                        component = component,
                        deviceCheckIn = deviceCheckIn,
                        model = this@CheckInTestAndroidComponentImplModel
                    )
                )
            }
        }
    }

    /**
     * Cancelling and proceeding both clear loading and the proceed alert; only proceeding goes on
     * to save.
     */
    override fun onCancelTest() {
        component.testData = component.testData.copy(loading = false, showProceedTestAlert = false)
    }

    override fun onProceedTest() {
        component.testData = component.testData.copy(loading = false, showProceedTestAlert = false)
        onSaveTest()
    }

    override fun onUpdateManualTestButtons(stopped: Boolean) {
        component.testData = component.testData.copy(manualTestsButtonsStopped = stopped)
    }

    /**
     * The alert appears only when the model name or IMEI is an empty string, with one input per
     * empty field. IMEI2 is never asked for here.
     */
    override fun onUpdateModelName() {
        component.testData = component.testData.copy(
            showDeviceInfoAlert = component.testData.test.deviceBasicInfo.modelName?.isEmpty() == true
                    || component.testData.test.deviceBasicInfo.imei?.isEmpty() == true,
            showModelNameInput = component.testData.test.deviceBasicInfo.modelName?.isEmpty() == true,
            showImeiInput = component.testData.test.deviceBasicInfo.imei?.isEmpty() == true,
            showImei2Input = false
        )
    }

    /**
     * Always shows the alert and the IMEI input; the model input appears only if the model name is
     * also an empty string.
     */
    override fun onUpdateImei() {
        component.testData = component.testData.copy(
            showDeviceInfoAlert = true,
            showModelNameInput = component.testData.test.deviceBasicInfo.modelName?.isEmpty() == true,
            showImeiInput = true,
            showImei2Input = false
        )
    }

    /**
     * Shows the alert with only the IMEI2 input.
     */
    override fun onUpdateImei2() {
        component.testData = component.testData.copy(
            showDeviceInfoAlert = true,
            showModelNameInput = false,
            showImeiInput = false,
            showImei2Input = true
        )
    }

    /**
     * Stores the result's enum constant name in the matching field of the shared manual-test data.
     * Tests not listed leave the data unchanged, but the totals below are still recomputed.
     */
    override fun onChangeManualTests(manualTest: ManualTest, result: ManualTestResult) {
        when (manualTest) {
            ManualTest.VIBRATOR -> component.manualTestsInfoData.vibrator = result.name
            ManualTest.SPEAKER -> component.manualTestsInfoData.speaker = result.name
            ManualTest.LCD -> component.manualTestsInfoData.lcd = result.name
            ManualTest.WIRELESS_CHARGE -> component.manualTestsInfoData.wirelessCharging = result.name
            ManualTest.TOUCHSCREEN -> component.manualTestsInfoData.touchscreen = result.name
            ManualTest.LED_FLASH -> component.manualTestsInfoData.ledFlash = result.name
            ManualTest.MIC -> component.manualTestsInfoData.mic = result.name
            ManualTest.FRONT_CAMERA -> component.manualTestsInfoData.frontCamera = result.name
            ManualTest.BACK_CAMERA -> component.manualTestsInfoData.backCamera = result.name
            else -> {}
        }
        // Totals are derived from the presentation mapping against the device's capabilities, not
        // counted here.
        val manualTests = component.deviceDataPresentation.manualTestsToPresentation(
            manualTestsInfo = component.manualTestsInfoData.toAndroidDataRepository(),
            deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
        )
        // The totals go only into the copy assigned to manualTestsInfo; manualTestsInfoData itself
        // keeps its old totals.
        component.manualTestsInfo = (
            component.manualTestsInfoData.copy(
                totalTest = manualTests.totalTest,
                totalSuccessTest = manualTests.totalSuccessTest
            )
        )
    }

    /**
     * Like the two launches below, the work runs through createDestroyLaunch, tied to the
     * create/destroy lifecycle.
     */
    override fun onManualTestRequest(test: ManualTest, play: Boolean) {
        component.createDestroyLaunch(
            block = onManualTestRequestStep(
                component = component,
                manualTest = test,
                play = play,
                checkInTestData
            )
        )
    }

    override fun onSetDeviceAction(action: AndroidCommands) {
        component.createDestroyLaunch(
            block = onSetDeviceActionStep(
                component = component,
                checkInTestData = checkInTestData,
                action = action
            )
        )
    }

    override fun onSetDeviceProperty(property: AndroidProperties, value: AndroidPropertiesValues) {
        component.createDestroyLaunch(
            block = onSetDevicePropertyStep(
                component = component,
                checkInTestData = checkInTestData,
                property = property,
                value = value
            )
        )
    }

    /**
     * The counter and flag are set before the launch, so the reset step starts with them in place.
     */
    override fun onFactoryReset() {
        component.testData = component.testData.copy(
            timeoutCounter = 10,
            factoryResetStarted = true
        )
        component.createDestroyLaunch(
            block = onFactoryResetStep(
                component = component,
                checkInTestData = checkInTestData,
                model = this
            )
        )
    }

    /**
     * runBlocking holds the caller until onHideAlertStep finishes. Only then are the alert hidden,
     * jobs stopped and Cancel emitted.
     */
    override fun onHideDeviceConfirmationAlert() {
        runBlocking {
            onHideAlertStep(checkInTestData)
        }
        component.testData = component.testData.copy(showDeviceConfirmationAlert = false)
        component.stopJobs()
        component.output(CheckInTestAndroidComponent.Output.Cancel)
    }

    /**
     * Sets a larger counter than onFactoryReset and marks the fastboot path before the device
     * command is sent.
     */
    internal suspend fun factoryRestByFastboot() {
        component.testData = component.testData.copy(
            timeoutCounter = 50,
            rebootWipeDataByFastboot = true
        )

        // Suspends until enterBootloaderDevice returns for the device's uuid, before any step is
        // launched.
        AndroidDeviceTester.enterBootloaderDevice(checkInTestData.uuid)

        component.resumePauseLaunch(
            block = factoryRestStep(
                component = component
            )
        )

        // The 15-second wait starts right after the step is launched, not when it finishes.
        waitForFactoryResetCompleted()
    }

    /**
     * Recomputed on every read, like createDeviceTestRequest, but it builds a new check-in and not
     * a test for an existing one.
     */
    internal val createDeviceCheckInRequest: CreateDeviceCheckInV2Request
        get() {
            // Falls back to the serial number when the IMEI is null, blank or the literal "N/A".
            // Example: IMEI "N/A" and serial "S1" give "S1", and a null serial then becomes "" in
            // the request.
            val deviceId =
                if (component.testData.test.deviceBasicInfo.imei.isNullOrBlank() || component.testData.test.deviceBasicInfo.imei == "N/A") {
                    component.testData.test.deviceBasicInfo.serialNumber
                } else {
                    component.testData.test.deviceBasicInfo.imei
                }
            // A form response becomes a new FormResponse with the same field values; a missing
            // form stays null, and its location then becomes "".
            val initialForm = when (val form = deviceCheckIn.initialForm) {
                null -> null
                is InitialFormResponse.FormResponse -> InitialFormResponse.FormResponse(
                    doesDevicePowerOn = form.doesDevicePowerOn,
                    devicePassword = form.devicePassword,
                    devicePasswordType = form.devicePasswordType,
                    deviceColor = form.deviceColor,
                    location = form.location,
                    deviceMainProblem = form.deviceMainProblem,
                    wasDeviceInContactWithLiquids = form.wasDeviceInContactWithLiquids,
                    wasDevicePreviouslyRepaired = form.wasDevicePreviouslyRepaired,
                    backGlassCracked = form.backGlassCracked,
                    deviceAccessories = form.deviceAccessories,
                    additionalAccessories = form.additionalAccessories
                )
            }
            val deviceInternalHardwareProblems =
                component.deviceDataRepository.getDeviceInternalHardwareProblems(
                    internalDiagnosticInfo = checkInTestData.deviceInternalDiagnosticInfo,
                    deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
                )
            val deviceExternalHardwareProblems =
                component.deviceDataRepository.getDeviceExternalHardwareProblems(
                    externalDiagnosticTest = component.externalDiagnosticTestsInfoData.toAndroidDataRepository(),
                    deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
                )
            val deviceManualTestHardwareProblems =
                component.deviceDataRepository.getDeviceManualTestHardwareProblems(
                    manualTestsInfo = component.manualTestsInfoData.toAndroidDataRepository(),
                    deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
                )
            val batteryHardwareProblems =
                component.deviceDataRepository.getBatteryHardwareProblems(
                    batteryInfo = checkInTestData.deviceBatteryStatusInfo,
                    deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo
                )
            val deviceSummary = AndroidDeviceSummary(
                internalHardwareProblems = deviceInternalHardwareProblems,
                manualTestsProblems = deviceManualTestHardwareProblems,
                externalHardwareProblems = deviceExternalHardwareProblems,
                batteryProblems = batteryHardwareProblems
            )

            // Unlike createDeviceTestRequest, the unedited branch sends the repository basic info
            // unchanged, without taking the IMEI fields from testData.
            val basicInfo = when {
                component.testData.dataChangedByUser -> {
                    checkInTestData.deviceBasicInfo.copy(
                        modelName = component.testData.modelName,
                        imei = component.testData.imei,
                        imei2 = component.testData.imei2
                    )
                }

                else -> {
                    checkInTestData.deviceBasicInfo
                }
            }

            // The store comes from the constructor's store, not from the check-in. The device type
            // is always SMARTPHONE, and the manufacturer is the test's brand, or "" if null. The
            // test results block matches createDeviceTestRequest except for basicInfo.
            return CreateDeviceCheckInV2Request(
                storeId = store.id,
                verifiedId = store.verifiedId(),
                customerId = deviceCheckIn.customerId,
                deviceId = deviceId ?: "",
                deviceType = DeviceTypes.getValue(DeviceTypes.SMARTPHONE),
                deviceManufacturer = component.testData.test.deviceBasicInfo.brand ?: "",
                deviceModel = when {
                    // Same model-name rule as createDeviceTestRequest: "" prefers a non-empty
                    // basicInfo name or "-", and null gives "".
                    component.testData.test.deviceBasicInfo.modelName?.isEmpty() == true -> {
                        basicInfo.modelName?.takeIf { it.isNotEmpty() } ?: "-"
                    }
                    else -> {
                        component.testData.test.deviceBasicInfo.modelName ?: ""
                    }
                },
                statusId = component.getCheckedInStatusOrDefault(),
                location = initialForm?.location ?: "",
                testVersion = "3",
                testResults =  TestResponse.RunTestAndroidResponse(
                    deviceId = component.testData.test.deviceBasicInfo.udid ?: "",
                    deviceBasicInfo = basicInfo,
                    deviceStatusInfo = checkInTestData.deviceStatusInfo,
                    deviceCapabilitiesInfo = checkInTestData.deviceCapabilitiesInfo,
                    deviceAccountLocksInfo = checkInTestData.deviceAccountLocksInfo,
                    deviceBatteryStatusInfo = checkInTestData.deviceBatteryStatusInfo,
                    deviceInternalDiagnosticInfo = checkInTestData.deviceInternalDiagnosticInfo,
                    deviceExternalDiagnosticInfo = component.convertExternalHardwareTestsToDamaged(
                        component.externalDiagnosticTestsInfoData.toAndroidDataRepository()
                    ),
                    deviceExternalDiagnosticReport = component.manualTestsInfoData.toAndroidDataRepository(),
                    totalEmptyKeys = checkInTestData.totalEmptyKeys,
                    totalDamagedTests = component.deviceDataRepository.getDeviceIssues(
                        deviceSummary = deviceSummary
                    ).size,
                    testStatus = DeviceTestStatus(0, "NEW", -39339),
                    testType = DeviceTestType.CHECK_INS,
                    operatingSystem = Environment.os.displayName
                ),
                initialFormVersion = "2",
                initialFormResults = initialForm,
                customerContactId = deviceCheckIn.customerContactId,
                leadId = leadId
            )
        }
}
