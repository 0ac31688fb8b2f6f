/*
 * Drives one diagnostic batch screen. It loads the batch, its paged device tests, the grade and
 * model filters and the organization's diagnostic credits, and keeps all of it in one observable
 * State that the UI reads. A Decompose child stack takes the operator from device selection
 * through connection, review and the iOS or Android test screen, or through the manual entry form.
 * Each child reports back through an output callback wired in resolveChild, and those callbacks
 * call the setters here that turn raw test data into DeviceBatchTest rows, presentation objects
 * and issue flags. Before a new test screen is pushed, a credit check and an IMEI or serial
 * duplicate check run, and the getCreate*Request builders package the held data for saving.
 * Labels, the report PDF, the CSV export and the summary tab all work from the stored tests.
 */
package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.android.test.DeviceTestAndroidComponent
import com.ralrovio.checkin.android.test.DeviceTestAndroidComposable
import com.ralrovio.checkin.android.test.DeviceTestAndroidContent
import com.ralrovio.checkin.base.asContent
import com.ralrovio.checkin.base.compose.imageFromResource
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.uiControls.generateQRCode
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceComponent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceComposable
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceContent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceViewMode
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComposable
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceContent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceViewMode
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComposable
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidContent
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidViewMode
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSComposable
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSContent
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSViewMode
import com.ralrovio.checkin.device.test.DeviceTestComponent
import com.ralrovio.checkin.device.test.DeviceTestComposable
import com.ralrovio.checkin.device.test.DeviceTestContent
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.diagnostic.manualTestForms.BatchManualTestFormComponent
import com.ralrovio.checkin.diagnostic.manualTestForms.BatchManualTestFormComposable
import com.ralrovio.checkin.diagnostic.manualTestForms.BatchManualTestFormContent
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.PrinterPaperSize
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.model.SearchItem
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.model.diagnostic.DeviceGroupSummary
import com.ralrovio.checkin.model.diagnostic.DeviceModelSummary
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DeviceTest
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.presentation.device.DiagnosticLabelPresentation
import com.ralrovio.checkin.presentation.device.DiagnosticReportPresentation
import com.ralrovio.checkin.presentation.device.ManualCheckInPresentation
import com.ralrovio.checkin.presentation.device.ManualDiagnosticLabelPresentation
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.diagnostic.BatchUpdateRequest
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResult
import com.ralrovio.checkin.server.model.diagnostic.NewBatchTest
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import com.ralrovio.checkin.server.model.organization.UpdateDiagnosticCreditsResponse
import com.ralrovio.checkin.server.model.vendor.BatchResult
import com.ralrovio.checkin.server.model.vendor.VendorResult
import com.ralrovio.csv.Csv
import com.ralrovio.gsm.client.ImeiHistory
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceOptionsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation
import com.ralrovio.iosdevicetester.DeviceTestStatus
import com.ralrovio.iosdevicetester.DeviceTestType
import com.ralrovio.iosdevicetester.TestResponse
import com.ralrovio.logger.i
import com.ralrovio.pdf.Pdf
import com.ralrovio.qrCodes.QrCodes
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import com.ralrovio.checkin.diagnostic.verifiedId


/**
 * Repository, presenter and output members used below without a declaration in this class are
 * reached through the delegated context or Dependencies. The stateBase passed in is read for its
 * store and is handed unchanged to the model.
 */
internal class TestingBatchComponentImpl(
    batchId: String,
    context: ComponentContext,
    dependencies: TestingBatchComponent.Dependencies,
    stateBase: DiagnosticComponent.State,
    user: User
) :
    TestingBatchComponent,
    ComponentContext by context,
    TestingBatchComponent.Dependencies by dependencies {
    /**
     * Single observable store of screen state. Every read and write below goes through the data
     * property, and each write publishes a whole new State copy.
     */
    internal val state = MutableValue(TestingBatchComponent.State())

    override val model: TestingBatchComponent.Model

    /**
     * Starts with the bundled qr.png image. In init it is replaced by the code generated from the
     * batch PO number, when generation returns non-null.
     */
    internal val qrCodeState = MutableValue(imageFromResource("images/qr.png"))

    /**
     * Watcher flags are held apart from the main State. The child outputs and stopDeviceTestJobs
     * update them by copying.
     */
    internal val testWatcherState = MutableValue(TestingBatchComponent.TestWatcherState())

    /**
     * Every screen change below goes through this navigation. push adds the next step, and
     * navigate replaces the whole stack.
     */
    internal val navigation = StackNavigation<TestingBatchComponent.Screen>()

    /**
     * The stack starts on SelectDevice with an empty argument and handles the back button.
     * resolveChild runs when a child is created for a configuration, so the state flags it writes
     * change at that moment.
     */
    internal val router = childStack(
        source = navigation,
        initialConfiguration = TestingBatchComponent.Screen.SelectDevice(""),
        handleBackButton = true,
        childFactory = ::resolveChild,
    )

    /**
     * The usual write is data = data.copy(...), which reads data again at that moment so fields
     * set by earlier steps are kept. A copy built from a value read before a suspension point
     * would drop any writes made in between.
     */
    internal var data: TestingBatchComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    /**
     * Private view of qrCodeState. It is written only in init, once the PO code has been
     * generated.
     */
    private var qrCode: ImageBitmap
        get() = qrCodeState.value
        set(value) {
            qrCodeState.value = value
        }

    /**
     * Private accessor for testWatcherState. As with data, each write replaces the whole
     * TestWatcherState.
     */
    private var testWatcherData: TestingBatchComponent.TestWatcherState
        get() = testWatcherState.value
        set(value) {
            testWatcherState.value = value
        }

    /**
     * The batch id and store are stored first. refreshDeviceAutomations looks up settings by
     * data.batchId, and getDiagnosticCredits returns early while data.store is null, so both calls
     * depend on this write.
     */
    init {
        data = data.copy(
            batchId = batchId,
            storeId = stateBase.store.verifiedId(),
            store = stateBase.store
        )

        refreshDeviceAutomations()
        getDiagnosticCredits()
        // Loads the batch. On error only an Error output is emitted and loading is left as it was.
        // On success the store id, filters, grade total, QR code, first page and starting tab are
        // set.
        resumePauseLaunch {
            // loaderReference is raised before the request and is not lowered inside this block.
            testWatcherData = testWatcherData.copy(loaderReference = true)
            when (val batch = diagnosticRepository.getDeviceBatch(id = batchId)) {
                is BatchResult.Error -> {
                    // The server message is shown when present, otherwise the message is empty.
                    output(
                        TestingBatchComponent.Output.Error(
                            title = MR.strings.unexpected_error.localized(),
                            message = batch.data?.message ?: ""
                        )
                    )
                }

                is BatchResult.Success -> {
                    // The server's storeId replaces the one taken from the DiagnosticComponent
                    // store, so setTotalDeviceGrades, which reads data.storeId, uses the batch's
                    // own store.
                    data = data.copy(
                        storeId = batch.deviceBatch.storeId
                    )

                    // setFilters and setTotalDeviceGrades each launch their own coroutine, so
                    // their results are written independently of the tab choice below.
                    setFilters(batchId = batchId, storeId = batch.deviceBatch.storeId)
                    setTotalDeviceGrades()
                    // With an empty batch id none of the steps below run, so loading is not
                    // cleared and no tab is chosen.
                    if (batch.deviceBatch.id.isNotEmpty()) {
                        // When QR generation returns null, the qr.png placeholder stays in place.
                        generateQRCode(batch.deviceBatch.poNumber)?.let {
                            qrCode = it
                        }
                        data = data.copy(loading = false, batch = batch.deviceBatch)
                        // A batch with devices still to test opens in testing mode, and a fully
                        // tested one opens the report. For example purchasedNumber 20 with
                        // testedNumber 12 goes to TESTING_MODE, while 20 and 20 goes to
                        // TESTING_REPORT.
                        if (batch.deviceBatch.purchasedNumber > batch.deviceBatch.testedNumber) {
                            // Loads the first page without selecting a row, since testing mode has
                            // no report row to show.
                            fetchBatchTestsData(batchId = batchId)
                            data = data.copy(
                                diagnosticTab = DiagnosticTab.TESTING_MODE
                            )
                        } else {
                            // setFirstRow loads the first returned test into the report views.
                            // setFocusRequest then focuses the search bar after its delay.
                            fetchBatchTestsData(batchId = batchId, setFirstRow = true)
                            setFocusRequest()
                            data = data.copy(
                                diagnosticTab = DiagnosticTab.TESTING_REPORT
                            )
                        }
                    }
                }
            }
        }

        // model is a val, so it has to be assigned inside init. It receives the original stateBase
        // rather than the copy held in data.
        model = TestingBatchModel(
            component = this,
            batchId = batchId,
            user = user,
            state = stateBase
        )
    }

    /**
     * Each read wraps the same model instance in a new MutableValue.
     */
    val models: Value<TestingBatchComponent.Model>
        get() = MutableValue(model)

    /**
     * Only emits Exit. No state is cleared and no jobs are stopped here.
     */
    fun onClose() {
        output(TestingBatchComponent.Output.Exit)
    }

    /**
     * Loads the next page of batch tests using the query, filters, limit and offset currently held
     * in data, and merges it into the list already shown. setFirstRow also loads that page's first
     * test into the report views.
     */
    fun fetchBatchTestsData(
        batchId: String,
        setFirstRow: Boolean = false,
    ) {
        resumePauseLaunch {
            // All paging parameters are read from state at request time. A caller changing a
            // filter must reset the offset and list before calling, or the new page is appended to
            // the old results.
            when (val res = diagnosticRepository.findBatchTests(
                query = data.query,
                batchId = batchId,
                limit = data.batchTestsLimit,
                offset = data.batchTestsOffset,
                lockStatuses = data.lockStatusState,
                deviceModels = data.deviceModelFilterState,
                deviceGrades = data.gradingFilterState
            )) {
                is DeviceBatchTestsResult.Error -> output(
                    TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = res.data?.message ?: ""
                    )
                )

                is DeviceBatchTestsResult.Success -> {
                    // An empty page ends paging. The else branch turns off allowFetchMoreData and
                    // clears isSearching.
                    if (res.deviceBatchTests.isNotEmpty()) {
                        // When every returned test is already in the list, nothing below in this
                        // block changes, including offset and isSearching. The check relies on
                        // DeviceBatchTest equality.
                        if (!data.deviceBatchTests.containsAll(res.deviceBatchTests)) {
                            // New tests are appended to the existing list, so earlier pages are
                            // kept.
                            val items = data.deviceBatchTests + res.deviceBatchTests
                            val itemsWithIssues = items.filter { it.deviceHasIssues == true }
                            // An issueFilter of "true" keeps only tests whose deviceHasIssues is
                            // true. Any other non-empty value keeps the rest, which includes tests
                            // whose flag is false or null. An empty filter keeps everything. With
                            // 5 items of which 2 have issues, "true" keeps 2 and "false" keeps 3.
                            val itemsFilter = when {
                            data.issueFilter.isNotEmpty() -> {
                                when (data.issueFilter) {
                                    "true" -> itemsWithIssues
                                    else -> (items - itemsWithIssues.toSet())
                                }
                            }
                            else -> items
                        }
                            // The list is ordered by each item's hashCode, descending. The offset
                            // grows by the size of the returned page before filtering: offset 20
                            // plus a page of 10 gives 30, even if the issue filter hides some of
                            // them.
                            data = data.copy(
                                deviceBatchTests = itemsFilter
                                    .sortedByDescending { it.hashCode() },
                                totalRows = res.totalRows,
                                isSearching = false,
                                batchTestsOffset = data.batchTestsOffset + res.deviceBatchTests.size
                            )

                            // The three detail panels are expanded only when the filtered list
                            // holds at least one test.
                            if (itemsFilter.isNotEmpty()) {
                                data = data.copy(
                                    expandTestingInformation = true,
                                    expandDeviceSpecInformation = true,
                                    expandWidthTesting = true,
                                )
                            }
                        }
                        // With setFirstRow, the first test of this page (not of the merged list)
                        // fills the IMEI fields and the detail views. This happens even when the
                        // containsAll check above skipped the merge.
                        if (setFirstRow) {
                            res.deviceBatchTests[0].let { testing ->
                                data = data.copy(
                                    imeiHistory = testing.imeiHistory,
                                    imeiStatus = testing.imeiStatus
                                )
                                // Each result type goes to its own loader. A test with no results
                                // only sets the IMEI history and status.
                                when (val testResult = testing.results) {
                                    is TestResponse.RunTestResponse -> {
                                        onSetAutomaticTestData(testResult)
                                    }

                                    is TestResponse.ManualTestResponse -> {
                                        onSetManualTestData(testResult)
                                    }

                                    is TestResponse.RunTestAndroidResponse -> {
                                        onSetAutomaticTestAndroidData(testResult)
                                    }
                                    null -> {}
                                }
                            }
                        }
                    } else {
                        // No further batch tests were returned
                        data = data.copy(
                            isSearching = false,
                            allowFetchMoreData = false
                        )
                    }
                } 
            }
        }
    }

    /**
     * Groups the summary tests by model. Each group's brand is taken from its first test, and
     * amount is the group size. Three tests of one model and one of another give two entries, with
     * amounts 3 and 1.
     */
    private fun summaryDeviceModel() {
        val batchDevicesModel = data.summaryBatchTest
            .groupBy { it.deviceModel }
            .map { map ->
                DeviceModelSummary(
                    model = map.key,
                    brand = map.value.first().deviceManufacturer,
                    amount = map.value.count()
                )
            }
        // Replaces the previous model summary entirely, so a model missing from the latest fetch
        // disappears from the tab.
        data = data.copy(
            summaryDeviceModel = batchDevicesModel
        )
    }

    /**
     * Produces one entry per distinct grading value with its count. An empty grading string forms
     * its own group like any other value.
     */
    private fun summaryDeviceGrading() {
        val batchDevicesGrading = data.summaryBatchTest
            .groupBy { it.deviceGrading }
            .map { map ->
                DeviceGroupSummary(
                    groupValue = map.key,
                    amount = map.value.count()
                )
            }
        data = data.copy(
            summaryDeviceGrading = batchDevicesGrading
        )
    }

    /**
     * iOS and Android automatic results both count as automatic. Every other test, including
     * manual results and tests with no result at all, counts as manual. With 10 tests of which 7
     * are automatic, the summary reads 7 and 3.
     */
    private fun summaryDeviceTesting() {
        val batchDevicesAutomaticTesting = data.summaryBatchTest
            .count { it.results is TestResponse.RunTestResponse || it.results is TestResponse.RunTestAndroidResponse }

        val batchDevicesManualTesting = data.summaryBatchTest.count() - batchDevicesAutomaticTesting

        val batchDevicesTesting = listOf(
            DeviceGroupSummary(
                groupValue = MR.strings.diagnostic_testing_automatic.localized(),
                amount = batchDevicesAutomaticTesting
            ),
            DeviceGroupSummary(
                groupValue = MR.strings.diagnostic_testing_manual.localized(),
                amount = batchDevicesManualTesting
            )
        )
        data = data.copy(
            summaryDeviceTesting = batchDevicesTesting
        )
    }

    /**
     * Only the exact string "Locked" counts as locked, which is the value the request builders
     * write for a locked carrier. "Unlocked", the "-" of manual tests, and any other value all
     * count as unlocked.
     */
    private fun summaryDeviceLock() {
        val batchDevicesLock = data.summaryBatchTest.count {
            it.deviceCarrierLockStatus == "Locked"
        }
        val batchDevicesUnlock = data.summaryBatchTest.count() - batchDevicesLock
        val lockSummary = buildList {
            add(
                DeviceGroupSummary(MR.strings.diagnostic_testing_locked.localized(), batchDevicesLock)
            )
            add(
                DeviceGroupSummary(
                    MR.strings.diagnostic_testing_unlocked.localized(),
                    batchDevicesUnlock
                )
            )
        }
        data = data.copy(
            summaryDeviceLock = lockSummary,
        )
    }

    /**
     * Tests whose deviceHasIssues is false or null both fall into the no-issues count.
     */
    private fun summaryDeviceIssue() {
        val batchDevicesIssue = data.summaryBatchTest.count {
            it.deviceHasIssues == true
        }
        val batchDevicesNoIssues = data.summaryBatchTest.count() - batchDevicesIssue
        val issueSummary = buildList {
            add(
                DeviceGroupSummary(
                    MR.strings.diagnostic_testing_issues.localized(),
                    batchDevicesIssue
                )
            )
            add(
                DeviceGroupSummary(
                    MR.strings.diagnostic_testing_no_issues.localized(),
                    batchDevicesNoIssues
                )
            )
        }
        data = data.copy(
            summaryDeviceIssues = issueSummary,
        )
    }

    /**
     * Writes the given tests to Batches.csv in the temp folder using the template under
     * Resources.path. Success is reported only when Csv.createBatchesCSV returns 1; any other
     * value raises the CSV export error.
     */
    internal fun createBatchesCsv(batchTests: List<DeviceBatchTest>) {
        val csvPath =
            Resources.temp + "/Batches.csv"
        val result = Csv.createBatchesCSV(Resources.path, csvPath, batchTests)

        if (result == 1) {
            output(
                TestingBatchComponent.Output.Success(
                    MR.strings.preparing_csv_success.localized(),
                    MR.strings.preparing_csv_successfully.localized()
                )
            )
        } else {
            output(
                TestingBatchComponent.Output.Error(
                    MR.strings.unexpected_error.localized(),
                    MR.strings.error_csv_export.localized()
                )
            )
        }
    }

    /**
     * Builds the save request for an iOS automatic test. Most device fields come from
     * deviceTestSkeletonData when isSkeleton is set and from deviceTestData otherwise. The
     * external and manual diagnostics always come from their own state fields.
     */
    internal fun getCreateDeviceAutomaticTestRequest(): CreateBatchTestRequest {

        val deviceId =
            if (data.isSkeleton.not()) data.deviceTestData.deviceBasicInfo.imei else data.deviceTestSkeletonData.deviceBasicInfo.imei
        val deviceManufacturer =
            if (data.isSkeleton.not()) data.deviceTestData.deviceBasicInfo.brand else data.deviceTestSkeletonData.deviceBasicInfo.brand
        val deviceModel =
            if (data.isSkeleton.not()) data.deviceTestData.deviceBasicInfo.modelName else data.deviceTestSkeletonData.deviceBasicInfo.modelName
        val deviceCarrierLockStatus =
            if (data.isSkeleton.not()) data.deviceTestData.deviceBasicInfo.carrierLockStatus else data.deviceTestSkeletonData.deviceBasicInfo.carrierLockStatus
        val testData =
            if (data.isSkeleton.not()) data.deviceTestData else data.deviceTestSkeletonData//create model HardwareComputeProblems
        // The four problem lists feed the IosDeviceSummary below. The number of issues derived
        // from that summary is stored as deviceHardwareCompute.
        val deviceInternalHardwareProblems = deviceDataRepository.getDeviceInternalHardwareProblems(
            testData.deviceInternalDiagnosticInfo,
            testData.deviceCapabilitiesInfo
        )
        val deviceExternalHardwareProblems = deviceDataRepository.getDeviceExternalHardwareProblems(
            data.externalDiagnosticTestsData,
            testData.deviceCapabilitiesInfo
        )
        val deviceManualTestHardwareProblems =
            deviceDataRepository.getDeviceManualTestHardwareProblems(
                data.manualTestsInfoData,
                testData.deviceCapabilitiesInfo
            )
        val batteryHardwareProblems = deviceDataRepository.getBatteryHardwareProblems(
            testData.deviceBatteryStatusInfo,
            testData.deviceCapabilitiesInfo
        )
        val deviceSummary = IosDeviceSummary(
            internalHardwareProblems = deviceInternalHardwareProblems,
            externalHardwareProblems = deviceExternalHardwareProblems,
            manualTestsProblems = deviceManualTestHardwareProblems,
            batteryProblems = batteryHardwareProblems
        )
        // Activation is read from deviceTestData in both skeleton and full mode. A null
        // isActivated counts as not activated.
        val deviceIsActivated = (data.deviceTestData.deviceOptionsInfo.isActivated == true)


        // When the device is not activated, the account-lock info keeps every field except
        // dateOfTest, which is cleared. This adjusted value is used only outside skeleton mode;
        // skeleton mode takes the skeleton lock info as is.
        val accountLocksInfo =
            if (deviceIsActivated.not()) {
                data.deviceTestData.deviceAccountLockInfo.copy(
                    dateOfTest = null,
                )
            } else
                data.deviceTestData.deviceAccountLockInfo
        val basicInfo =
            if (data.isSkeleton.not()) data.deviceTestData.deviceBasicInfo else data.deviceTestSkeletonData.deviceBasicInfo
        val accountLocksData =
            if (data.isSkeleton.not()) accountLocksInfo else data.deviceTestSkeletonData.deviceAccountLockInfo

        // The passcode is chosen in order of precedence. A passcode updated from the test screen
        // wins; otherwise a passcode that requires the device to be locked is cleared to null;
        // otherwise the stored passcode is kept.
        val accountLocksUpdated = if (data.passcodeUpdated) {
            accountLocksData.copy(passcode = data.passcodeNewValue)
        } else if (data.passcodeRequiresDeviceLocked) {
            accountLocksData.copy(passcode = null)
        } else {
            accountLocksData.copy(passcode = accountLocksData.passcode)
        }
        // The passcode adjustment is applied only when hasServiceDeprecated returns exactly true
        // for the basic info. Null or false sends the unadjusted lock data.
        val accountLocks =
            if (deviceDataRepository.hasServiceDeprecated(basicInfo) == true) accountLocksUpdated else accountLocksData
        // Arguments are positional. A missing IMEI, brand or model becomes an empty string, and
        // the grade defaults to empty. The lock flag becomes "Locked" only when it is true, so
        // null sends "Unlocked". The version is the fixed string "3", and the status is a fixed
        // NEW status.
        val device = NewBatchTest(
            data.batch.id,
            deviceId ?: "",
            DeviceTypes.getValue(DeviceTypes.SMARTPHONE),
            deviceManufacturer ?: "",
            deviceModel ?: "",
            deviceHasIssues(
                if (data.isSkeleton.not()) data.deviceTestData else data.deviceTestSkeletonData,
                data.externalDiagnosticTestsData,
                data.manualTestsInfoData
            ),
            data.deviceGrade?.grade ?: "",
            if (deviceCarrierLockStatus == true) "Locked" else "Unlocked",
            data.testComment,
            "3",
            data.imeiStatus,
            data.imeiHistory,
            TestResponse.RunTestResponse(
                uuid = (if (data.isSkeleton.not()) data.deviceTestData.uuid else data.deviceTestSkeletonData.uuid),
                deviceBasicInfo = basicInfo,
                deviceStatusInfo = if (data.isSkeleton.not()) data.deviceTestData.deviceStatusInfo else data.deviceTestSkeletonData.deviceStatusInfo,
                devicePartsVerificationInfo = if (data.isSkeleton.not()) data.deviceTestData.devicePartsVerificationInfo else data.deviceTestSkeletonData.devicePartsVerificationInfo,
                deviceCapabilitiesInfo = if (data.isSkeleton.not()) data.deviceTestData.deviceCapabilitiesInfo else data.deviceTestSkeletonData.deviceCapabilitiesInfo,
                deviceAccountLockInfo = accountLocks,
                deviceBatteryStatusInfo = if (data.isSkeleton.not()) data.deviceTestData.deviceBatteryStatusInfo else data.deviceTestSkeletonData.deviceBatteryStatusInfo,
                deviceOptionsInfo = if (data.isSkeleton.not())
                    DeviceOptionsInfo(
                        data.deviceTestData.deviceOptionsInfo.isActivated,
                        data.deviceTestData.deviceOptionsInfo.isAssistiveTouchEnabled,
                        data.deviceTestData.deviceOptionsInfo.isLanguageSpanish,
                        data.deviceTestData.deviceOptionsInfo.isLanguageEnglish
                    )
                else
                    DeviceOptionsInfo(
                        data.deviceTestSkeletonData.deviceOptionsInfo.isActivated,
                        data.deviceTestSkeletonData.deviceOptionsInfo.isAssistiveTouchEnabled,
                        data.deviceTestSkeletonData.deviceOptionsInfo.isLanguageSpanish,
                        data.deviceTestSkeletonData.deviceOptionsInfo.isLanguageEnglish
                    ),
                deviceInternalDiagnosticInfo = if (data.isSkeleton.not()) data.deviceTestData.deviceInternalDiagnosticInfo else data.deviceTestSkeletonData.deviceInternalDiagnosticInfo,
                deviceManualDiagnosticsInfo = data.manualTestsInfoData,
                deviceExternalDiagnosticsInfo = data.externalDiagnosticTestsData,
                totalEmptyKeys = if (data.isSkeleton.not()) data.deviceTestData.totalEmptyKeys else data.deviceTestSkeletonData.totalEmptyKeys,
                deviceHardwareCompute = deviceDataRepository.getDeviceIssues(deviceSummary).size,
                testStatus = DeviceTestStatus(0, "NEW", -39339),
                testType = DeviceTestType.DIAGNOSTICS

            ),
        )
        return CreateBatchTestRequest(
            device
        )
    }

    /**
     * Android counterpart of the iOS builder. It has no skeleton branch: every device field comes
     * from androidDeviceTestData and the Android external and manual diagnostics. No passcode or
     * activation adjustment is made.
     */
    internal fun getCreateAndroidAutomaticTestRequest(): CreateBatchTestRequest {
        val deviceId = data.androidDeviceTestData.deviceBasicInfo.imei
        val deviceManufacturer = data.androidDeviceTestData.deviceBasicInfo.brand
        val deviceModel = data.androidDeviceTestData.deviceBasicInfo.modelName
        val deviceCarrierLockStatus = data.androidDeviceTestData.deviceBasicInfo.carrierLockStatus
        val testData =
            data.androidDeviceTestData //create model HardwareComputeProblems
        val deviceInternalHardwareProblems =
            androidDataRepository.getDeviceInternalHardwareProblems(
                testData.deviceInternalDiagnosticInfo,
                testData.deviceCapabilitiesInfo
            )
        val deviceExternalHardwareProblems =
            androidDataRepository.getDeviceExternalHardwareProblems(
                data.androidExternalDiagnosticTestsData,
                testData.deviceCapabilitiesInfo
            )
        val deviceManualTestHardwareProblems =
            androidDataRepository.getDeviceManualTestHardwareProblems(
                data.androidManualTestsInfoData,
                testData.deviceCapabilitiesInfo
            )
        val batteryHardwareProblems = androidDataRepository.getBatteryHardwareProblems(
            testData.deviceBatteryStatusInfo,
            testData.deviceCapabilitiesInfo
        )
        // deviceHardwareCompute below is the size of the issue list derived from this summary.
        val deviceSummary = AndroidDeviceSummary(
            internalHardwareProblems = deviceInternalHardwareProblems,
            externalHardwareProblems = deviceExternalHardwareProblems,
            manualTestsProblems = deviceManualTestHardwareProblems,
            batteryProblems = batteryHardwareProblems
        )
        // Field order and the fixed values (empty-string defaults, the "Locked"/"Unlocked"
        // mapping, version "3", the NEW status) match the iOS builder, so saved Android rows
        // summarise the same way.
        val device = NewBatchTest(
            data.batch.id,
            deviceId ?: "",
            DeviceTypes.getValue(DeviceTypes.SMARTPHONE),
            deviceManufacturer ?: "",
            deviceModel ?: "",
            deviceHasIssuesAndroid(
                data.androidDeviceTestData,
                data.androidExternalDiagnosticTestsData,
                data.androidManualTestsInfoData
            ),
            data.deviceGrade?.grade ?: "",
            if (deviceCarrierLockStatus == true) "Locked" else "Unlocked",
            data.testComment,
            "3",
            data.imeiStatus,
            data.imeiHistory,
            TestResponse.RunTestAndroidResponse(
                uuid = data.androidDeviceTestData.uuid,
                deviceBasicInfo = data.androidDeviceTestData.deviceBasicInfo,
                deviceStatusInfo = data.androidDeviceTestData.deviceStatusInfo,
                deviceCapabilitiesInfo = data.androidDeviceTestData.deviceCapabilitiesInfo,
                deviceAccountLockInfo = data.androidDeviceTestData.deviceAccountLocksInfo,
                deviceBatteryStatusInfo = data.androidDeviceTestData.deviceBatteryStatusInfo,
                deviceInternalDiagnosticInfo = data.androidDeviceTestData.deviceInternalDiagnosticInfo,
                deviceExternalDiagnosticsInfo = data.androidExternalDiagnosticTestsData,
                deviceManualDiagnosticsInfo = data.androidManualTestsInfoData,
                totalEmptyKeys = data.deviceTestData.totalEmptyKeys,
                deviceHardwareCompute = androidDataRepository.getDeviceIssues(deviceSummary).size,
                testStatus = DeviceTestStatus(0, "NEW", -39339),
                testType = DeviceTestType.DIAGNOSTICS

            ),
        )
        return CreateBatchTestRequest(
            device
        )
    }

    /**
     * Builds the save request for a manually entered device. deviceHasIssues is always true and
     * the lock status is the fixed "-", so the summary tab counts such a test as having issues and
     * as unlocked. Every result field is copied from deviceManualTestDetail.
     */
    fun getCreateDeviceManualTestRequest(): CreateBatchTestRequest {
        return CreateBatchTestRequest(
            deviceTest = NewBatchTest(
                batchId = data.batch.id,
                deviceId = data.deviceManualTestDetail.deviceImei,
                deviceType = DeviceTypes.getValue(DeviceTypes.SMARTPHONE),
                deviceManufacturer = data.deviceManualTestDetail.deviceManufacturer,
                deviceModel = data.deviceManualTestDetail.deviceModel,
                deviceHasIssues = true,
                deviceGrading = data.deviceGrade?.grade ?: "",
                deviceCarrierLockStatus = "-",
                comments = data.testComment,
                version = "3",
                imeiStatus = data.imeiStatus,
                imeiHistory = data.imeiHistory,
                results = TestResponse.ManualTestResponse(
                    deviceManufacturer = data.deviceManualTestDetail.deviceManufacturer,
                    deviceModel = data.deviceManualTestDetail.deviceModel,
                    deviceId = data.deviceManualTestDetail.deviceId,
                    deviceColor = data.deviceManualTestDetail.deviceColor,
                    devicePassword = data.deviceManualTestDetail.devicePassword,
                    devicePhoneCarrier = data.deviceManualTestDetail.devicePhoneCarrier,
                    deviceMainProblem = data.deviceManualTestDetail.deviceMainProblem,
                    deviceIssues = data.deviceManualTestDetail.deviceIssues,
                    canDeviceTurnedOn = data.deviceManualTestDetail.canDeviceTurnedOn,
                    wasDevicePreviouslyRepaired = data.deviceManualTestDetail.wasDevicePreviouslyRepaired,
                    wasDeviceInContactWithLiquids = data.deviceManualTestDetail.wasDeviceInContactWithLiquids,
                    areThereAccessoriesLeft = data.deviceManualTestDetail.areThereAccessoriesLeft,
                    deviceBatteryRange = data.deviceManualTestDetail.deviceBatteryRange,
                    canWeResetDevice = data.deviceManualTestDetail.canWeResetDevice,
                    comments = data.deviceManualTestDetail.comments,
                    deviceImei = data.deviceManualTestDetail.deviceImei,
                )
            )
        )
    }

    /**
     * Merges the internal, external, manual and battery problems for iOS into one summary. It
     * turns that summary into an issue list and lets the repository decide whether the list means
     * the device has issues. Account-lock and IMEI problems, which the label includes, play no
     * part in this decision.
     */
    private fun deviceHasIssues(
        testData: DeviceTestDataRepository,
        externalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.IOS,
        manualTestsInfo: DeviceManualDiagnosticsInfo.IOS,
    ): Boolean {
        val deviceInternalHardwareProblems = deviceDataRepository.getDeviceInternalHardwareProblems(
            internalDiagnosticInfo = testData.deviceInternalDiagnosticInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceExternalHardwareProblems = deviceDataRepository.getDeviceExternalHardwareProblems(
            externalDiagnosticTest = externalDiagnosticTestsInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceManualTestHardwareProblems =
            deviceDataRepository.getDeviceManualTestHardwareProblems(
                manualTestsInfo = manualTestsInfo,
                deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
            )
        val deviceBatteryHardwareProblems = deviceDataRepository.getBatteryHardwareProblems(
            batteryInfo = testData.deviceBatteryStatusInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceSummary = IosDeviceSummary(
            internalHardwareProblems = deviceInternalHardwareProblems,
            manualTestsProblems = deviceManualTestHardwareProblems,
            externalHardwareProblems = deviceExternalHardwareProblems,
            batteryProblems = deviceBatteryHardwareProblems
        )
        val deviceHardwareProblems = deviceDataRepository.getDeviceIssues(
            deviceSummary = deviceSummary
        )
        // The final true or false comes from the repository's rule applied to the issue list.
        return deviceDataRepository.deviceHasIssues(issues = deviceHardwareProblems)
    }

    /**
     * Same computation as deviceHasIssues, using the Android repository and Android diagnostic
     * types.
     */
    private fun deviceHasIssuesAndroid(
        testData: AndroidDeviceTestDataRepository,
        externalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.Android,
        manualTestsInfo: DeviceManualDiagnosticsInfo.Android,
    ): Boolean {
        val deviceInternalHardwareProblems = androidDataRepository.getDeviceInternalHardwareProblems(
            internalDiagnosticInfo = testData.deviceInternalDiagnosticInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceExternalHardwareProblems = androidDataRepository.getDeviceExternalHardwareProblems(
            externalDiagnosticTest = externalDiagnosticTestsInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceManualTestHardwareProblems =
            androidDataRepository.getDeviceManualTestHardwareProblems(
                manualTestsInfo = manualTestsInfo,
                deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
            )
        val deviceBatteryHardwareProblems = androidDataRepository.getBatteryHardwareProblems(
            batteryInfo = testData.deviceBatteryStatusInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceSummary = AndroidDeviceSummary(
            internalHardwareProblems = deviceInternalHardwareProblems,
            manualTestsProblems = deviceManualTestHardwareProblems,
            externalHardwareProblems = deviceExternalHardwareProblems,
            batteryProblems = deviceBatteryHardwareProblems
        )
        val deviceHardwareProblems = androidDataRepository.getDeviceIssues(
            deviceSummary = deviceSummary
        )
        return androidDataRepository.deviceHasIssues(issues = deviceHardwareProblems)
    }

    // Grey- and blacklist checks both run; a blacklisted result overrides a greylisted one.
    fun getGSMImeiStatus(
        blackListStatus: String,
        greyListStatus: String,
        imeiHistory: List<ImeiHistory>
    ) {
        // Answers are compared in upper case, so "no", "No" and "NO" match alike. Only both
        // answers being NO marks the IMEI as CLEAN and verified.
        if (blackListStatus.uppercase() == "NO" &&
            greyListStatus.uppercase() == "NO"
        ) {
            data = data.copy(
                imeiVerified = true,
                imeiStatus = "CLEAN"
            )
        } else {
            // "YES" or "SI" on either list sets that list's status. With black "si" and grey "yes"
            // the status ends as BLACKLISTED, because the blacklist check runs second. Answers
            // outside these values, such as an empty string, leave imeiVerified and imeiStatus as
            // they were.
            if (greyListStatus.uppercase() == "YES" ||
                greyListStatus.uppercase() == "SI"
            ) {
                data = data.copy(
                    imeiVerified = true,
                    imeiStatus = "GRAYLISTED"
                )
            }

            if (blackListStatus.uppercase() == "YES" ||
                blackListStatus.uppercase() == "SI"
            ) {
                data = data.copy(
                    imeiVerified = true,
                    imeiStatus = "BLACKLISTED"
                )
            }
        }
        // The history is stored whatever the status outcome.
        data = data.copy(imeiHistory = imeiHistory)
    }

    /**
     * Called from the automatic test loaders whenever the IMEI is not blank.
     */
    private fun getGSMData(imei: String) {
        // Only a phone under test is looked up and charged; a saved test shown again (the report,
        // a row) is no new device test.
        if (!data.isTesting) return
        // An unverified IMEI in testing mode is looked up through fetchGsmData. Once it is
        // verified, credits are used a single time: useGsmValidation blocks a second charge for
        // the same device until the connect screen resets it.
        if (!data.imeiVerified && data.diagnosticTab == DiagnosticTab.TESTING_MODE) {
            resumePauseLaunch {
                fetchGsmData(imei)
            }
        } else if (data.imeiVerified && !data.useGsmValidation) {
            useDiagnosticCredits()
            data = data.copy(useGsmValidation = true)
        }
    }

    /**
     * Builds the current DeviceBatchTest row and the basic and status presentations for an iOS
     * test. The issue flag reuses the manual and external diagnostics already held in state.
     */
    private fun setAutomaticTestData(testData: DeviceTestDataRepository) {
        val manualTestsInfo = data.manualTestsInfoData
        val externalDiagnosticTestsInfo = data.externalDiagnosticTestsData
        val deviceInfo = deviceDataPresentation.basicInfoToPresentation(
            deviceBasicInfo = testData.deviceBasicInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceStatus = deviceDataPresentation.deviceStatusToPresentation(
            deviceStatusInfo = testData.deviceStatusInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        // Starts from the comment currently held in state, which stays unless a stored test with
        // the same IMEI is found.
        var testComment: String? = null
        testComment = data.testComment
        val test = DeviceBatchTest(
            batchId = data.batchId,
            storeId = data.storeId,
            deviceId = deviceInfo.imei,
            deviceManufacturer = deviceInfo.brand,
            deviceModel = deviceInfo.modelName,
            deviceHasIssues = deviceHasIssues(
                externalDiagnosticTestsInfo = externalDiagnosticTestsInfo,
                manualTestsInfo = manualTestsInfo,
                testData = testData
            ),
            deviceCarrierLockStatus = deviceInfo.carrierLockStatus
        )
        // Prefer the comment already stored in the batch for this IMEI.
        data.deviceBatchTests.forEach lit@{
            // return@lit leaves the lambda only for this element, so the loop goes on and the last
            // matching test's comment wins. A null stored comment ends up as an empty string.
            if (testData.deviceBasicInfo.imei == it.deviceId) {
                testComment = it.comments
                return@lit
            }
        }
        // The GSM lookup runs before the state write below. getGSMData reads isTesting,
        // imeiVerified and the current tab from data as they are at this point.
        if (deviceInfo.imei.isNotBlank()) {
            getGSMData(deviceInfo.imei)
        }
        // The row goes to deviceBatchTest. The external refresh writes the same field, while the
        // manual refresh writes deviceTest.
        data = data.copy(
            deviceBatchTest = test,
            currentTestBasicInfoPresentation = deviceInfo,
            currentTestStatusInfoPresentation = deviceStatus,
            testComment = testComment ?: ""
        )
    }

    /**
     * Android form of setAutomaticTestData. It uses the Android presenter and repository, with the
     * same comment reuse and GSM lookup.
     */
    private fun setAutomaticTestAndroidData(testData: AndroidDeviceTestDataRepository) {
        val manualTestsInfo = data.androidManualTestsInfoData
        val externalDiagnosticTestsInfo = data.androidExternalDiagnosticTestsData
        val deviceInfo = androidDataPresentation.basicInfoToPresentation(
            deviceBasicInfo = testData.deviceBasicInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceStatus = androidDataPresentation.deviceStatusToPresentation(
            deviceStatusInfo = testData.deviceStatusInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        var testComment: String? = null
        testComment = data.testComment
        val test = DeviceBatchTest(
            batchId = data.batchId,
            storeId = data.storeId,
            deviceId = deviceInfo.imei,
            deviceManufacturer = deviceInfo.brand,
            deviceModel = deviceInfo.modelName,
            deviceHasIssues = deviceHasIssuesAndroid(
                externalDiagnosticTestsInfo = externalDiagnosticTestsInfo,
                manualTestsInfo = manualTestsInfo,
                testData = testData
            ),
            deviceCarrierLockStatus = deviceInfo.carrierLockStatus
        )
        // Prefer the comment already stored in the batch for this IMEI.
        data.deviceBatchTests.forEach lit@{
            // As in the iOS loader, the last matching IMEI supplies the comment.
            if (testData.deviceBasicInfo.imei == it.deviceId) {
                testComment = it.comments
                return@lit
            }
        }
        if (deviceInfo.imei.isNotBlank()) {
            getGSMData(deviceInfo.imei)
        }
        data = data.copy(
            deviceBatchTest = test,
            currentTestBasicInfoPresentation = deviceInfo,
            currentTestStatusInfoPresentation = deviceStatus,
            testComment = testComment ?: ""
        )
    }

    /**
     * Rebuilds the row after new external diagnostics arrive. Device data comes from the skeleton
     * or the full store according to isSkeleton, and manual diagnostics are read from state.
     * Unlike setAutomaticTestData, it makes no GSM lookup.
     */
    private fun setAutomaticExternalData(
        externalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.IOS,
        isSkeleton: Boolean = false
    ) {
        val testData = if (isSkeleton) {
            data.deviceTestSkeletonData
        } else {
            data.deviceTestData
        }
        val manualTestsInfo = data.manualTestsInfoData
        val deviceInfo = deviceDataPresentation.basicInfoToPresentation(
            deviceBasicInfo = testData.deviceBasicInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        val deviceStatus = deviceDataPresentation.deviceStatusToPresentation(
            deviceStatusInfo = testData.deviceStatusInfo,
            deviceCapabilitiesInfo = testData.deviceCapabilitiesInfo
        )
        var testComment: String? = null
        testComment = data.testComment
        val test = DeviceBatchTest(
            batchId = data.batchId,
            storeId = data.storeId,
            deviceId = deviceInfo.imei,
            deviceManufacturer = deviceInfo.brand,
            deviceModel = deviceInfo.modelName,
            deviceHasIssues = deviceHasIssues(
                externalDiagnosticTestsInfo = externalDiagnosticTestsInfo,
                manualTestsInfo = manualTestsInfo,
                testData = testData
            ),
            deviceCarrierLockStatus = deviceInfo.carrierLockStatus
        )
        // Prefer the comment already stored in the batch for this IMEI.
        data.deviceBatchTests.forEach lit@{
            // Same lookup as above: the last test with a matching IMEI supplies the comment.
            if (testData.deviceBasicInfo.imei == it.deviceId) {
                testComment = it.comments
                return@lit
            }
        }
        data = data.copy(
            deviceBatchTest = test,
            currentTestBasicInfoPresentation = deviceInfo,
            currentTestStatusInfoPresentation = deviceStatus,
            testComment = testComment ?: ""
        )
    }

    /**
     * Android external-diagnostics refresh. It writes the row into deviceTest rather than
     * deviceBatchTest, sets deviceGrading to empty, and always reads the full Android data.
     */
    private fun setAutomaticExternalDataAndroid(externalDiagnosticTestsInfo: DeviceExternalDiagnosticsInfo.Android) {
      val testData = data.androidDeviceTestData
      val manualTestsInfo = data.androidManualTestsInfoData
      // The capabilities info is cast to DeviceCapabilitiesInfo for the presentation call. A value
      // of any other type would throw ClassCastException here.
      val deviceInfo =
          androidDataPresentation.basicInfoToPresentation(
              testData.deviceBasicInfo,
              testData.deviceCapabilitiesInfo as DeviceCapabilitiesInfo
          )
      val deviceStatus =
          androidDataPresentation.deviceStatusToPresentation(
              testData.deviceStatusInfo,
              testData.deviceCapabilitiesInfo,
          )

      var comment: String? = data.testComment
      val test =
          DeviceBatchTest(
              batchId = this@TestingBatchComponentImpl.data.batchId,
              storeId = this@TestingBatchComponentImpl.data.storeId,
              deviceId = deviceInfo.imei,
              deviceManufacturer = deviceInfo.brand,
              deviceModel = deviceInfo.modelName,
              deviceHasIssues = deviceHasIssuesAndroid(
                testData,
                externalDiagnosticTestsInfo,
                manualTestsInfo
              ),
              deviceGrading = "",
              deviceCarrierLockStatus = deviceInfo.carrierLockStatus,
          )
      // Reuse the comment already stored for this device in the batch
      this@TestingBatchComponentImpl.data.deviceBatchTests.forEach {
          // Without an early exit, the last test with the same IMEI supplies the comment.
          if (testData.deviceBasicInfo.imei == it.deviceId) {
              comment = it.comments
          }
      }

      this@TestingBatchComponentImpl.data =
          this@TestingBatchComponentImpl.data.copy(
              deviceTest = test,
              currentTestBasicInfoPresentation = deviceInfo,
              currentTestStatusInfoPresentation = deviceStatus,
              testComment = comment ?: ""
          )
    }

    /**
     * Rebuilds the row after new manual diagnostics arrive. It picks skeleton or full iOS data by
     * isSkeleton and writes the row to deviceTest with an empty grading.
     */
    private fun setAutomaticManualData(manualTestsInfo: DeviceManualDiagnosticsInfo.IOS, isSkeleton: Boolean = false) {
        val testData =
            if(isSkeleton) data.deviceTestSkeletonData
            else data.deviceTestData
        val externalDiagnosticTestsInfo = data.externalDiagnosticTestsData
        val deviceInfo =
            deviceDataPresentation.basicInfoToPresentation(
                testData.deviceBasicInfo,
                testData.deviceCapabilitiesInfo
            )
        val deviceStatus =
            deviceDataPresentation.deviceStatusToPresentation(
                testData.deviceStatusInfo,
                testData.deviceCapabilitiesInfo,
            )

        var comment: String? = data.testComment

        val test =
            DeviceBatchTest(
                batchId = this@TestingBatchComponentImpl.data.batchId,
                storeId = this@TestingBatchComponentImpl.data.storeId,
                deviceId = deviceInfo.imei,
                deviceManufacturer = deviceInfo.brand,
                deviceModel = deviceInfo.modelName,
                deviceHasIssues = deviceHasIssues(
                    testData,
                    externalDiagnosticTestsInfo,
                    manualTestsInfo
                ),
                deviceGrading = "",
                deviceCarrierLockStatus = deviceInfo.carrierLockStatus,
            )
        // Reuse the comment already stored for this device in the batch
        this@TestingBatchComponentImpl.data.deviceBatchTests.forEach {
            // The last test with the same IMEI supplies the comment.
            if (testData.deviceBasicInfo.imei == it.deviceId) {
                comment = it.comments
            }
        }

        this@TestingBatchComponentImpl.data =
            this@TestingBatchComponentImpl.data.copy(
                deviceTest = test,
                currentTestBasicInfoPresentation = deviceInfo,
                currentTestStatusInfoPresentation = deviceStatus,
                testComment = comment ?: ""
            )
    }

    /**
     * Android manual-diagnostics refresh. Here isSkeleton selects androidDeviceTestSkeletonData.
     */
    private fun setAutomaticManualDataAndroid(manualTestsInfo: DeviceManualDiagnosticsInfo.Android, isSkeleton: Boolean = false) {
        val testData =
            if (isSkeleton) {
                data.androidDeviceTestSkeletonData
            } else {
                data.androidDeviceTestData
            }
        val externalDiagnosticTestsInfo =
            data.androidExternalDiagnosticTestsData

        // Same cast as in the external refresh: the capabilities info must be a
        // DeviceCapabilitiesInfo.
        val deviceInfo =
            androidDataPresentation.basicInfoToPresentation(
                testData.deviceBasicInfo,
                testData.deviceCapabilitiesInfo as DeviceCapabilitiesInfo
            )
        val deviceStatus =
            androidDataPresentation.deviceStatusToPresentation(
                testData.deviceStatusInfo,
                testData.deviceCapabilitiesInfo,
            )

        var comment: String? = data.testComment
        val test =
            DeviceBatchTest(
                batchId = this@TestingBatchComponentImpl.data.batchId,
                storeId = this@TestingBatchComponentImpl.data.storeId,
                deviceId = deviceInfo.imei,
                deviceManufacturer = deviceInfo.brand,
                deviceModel = deviceInfo.modelName,
                deviceHasIssues = deviceHasIssuesAndroid(
                  testData,
                  externalDiagnosticTestsInfo,
                  manualTestsInfo
                ),
                deviceGrading = "",
                deviceCarrierLockStatus = deviceInfo.carrierLockStatus,
            )
        // Reuse the comment already stored for this device in the batch
        this@TestingBatchComponentImpl.data.deviceBatchTests.forEach {
            if (testData.deviceBasicInfo.imei == it.deviceId) {
                comment = it.comments
            }
        }

        this@TestingBatchComponentImpl.data =
            this@TestingBatchComponentImpl.data.copy(
                deviceTest = test,
                currentTestBasicInfoPresentation = deviceInfo,
                currentTestStatusInfoPresentation = deviceStatus,
                testComment = comment ?: ""
            )
    }

    /**
     * Builds the row for a manual entry. The presentation basic info is filled only in its fourth
     * and fifth positions, from model and color, and the status info is empty. The grade is the
     * one currently selected, empty when none.
     */
    private fun setManualTestData(testData: DeviceTest.DeviceManualTest) {
        val deviceInfo =
            BasicInfoPresentation(
                null,
                null,
                null,
                testData.deviceModel,
                testData.deviceColor,
            )
        val deviceStatus =
            DeviceStatusInfoPresentation()

        val test =
            DeviceBatchTest(
                batchId = this@TestingBatchComponentImpl.data.batchId,
                storeId = this@TestingBatchComponentImpl.data.storeId,
                deviceId = testData.deviceImei,
                deviceManufacturer = testData.deviceManufacturer,
                deviceModel = testData.deviceModel,
                deviceHasIssues = true,
                deviceGrading = this@TestingBatchComponentImpl.data.deviceGrade?.grade ?: "",
                deviceCarrierLockStatus = "-",
            )
        // Comment and IMEI fields are left as they are; only the row and the two presentations
        // change.
        this@TestingBatchComponentImpl.data =
            this@TestingBatchComponentImpl.data.copy(
                deviceTest = test,
                currentTestBasicInfoPresentation = deviceInfo,
                currentTestStatusInfoPresentation = deviceStatus
            )
    }

    /**
     * Fetches every test of the batch by id, regardless of the paged list and its filters, then
     * derives all summaries from that full set.
     */
    internal fun setSummaryTab() {
        resumePauseLaunch {
            when (val result = diagnosticRepository.findBatchTestsById(data.batch.id)) {
                is DeviceBatchTestsResult.Success -> {
                    data =
                        data.copy(
                            summaryBatchTest = result.deviceBatchTests
                        )

                    // The five summary builders each read summaryBatchTest, so it has to be stored
                    // first. Each builder writes its own summary field.
                    summaryDeviceModel()
                    summaryDeviceGrading()
                    summaryDeviceTesting()
                    summaryDeviceLock()
                    summaryDeviceIssue()
                    data = data.copy(
                        diagnosticTab = DiagnosticTab.SUMMARY,
                        loadingSummaryTab = false
                    )
                }

                is DeviceBatchTestsResult.Error -> {
                    // On failure the tab still switches to SUMMARY and the loader is cleared. Any
                    // summaries from an earlier visit stay in place.
                    output(
                        TestingBatchComponent.Output.Error(
                            title = MR.strings.unexpected_error.localized(),
                            message = result.data?.message ?: "",
                        )
                    )
                    data = data.copy(
                        diagnosticTab = DiagnosticTab.SUMMARY,
                        loadingSummaryTab = false
                    )
                }
            }
        }
    }

    fun setTestingTab(skipPurchasedNumber: Boolean = false) {
        // Returns at once when testing mode is already active, so none of the resets below run
        // again.
        if (data.diagnosticTab == DiagnosticTab.TESTING_MODE) return

        // skipPurchasedNumber bypasses the purchased-count limit. It also clears the saved,
        // manual-completed and external-completed flags.
        if(skipPurchasedNumber) {
            //reset test data to defaults
            data = data.copy(
                isTesting = false,
                currentDeviceBatchTest = DeviceBatchTest(),
                deviceTestData = DeviceTestDataRepository(),
                externalDiagnosticTestsData = DeviceExternalDiagnosticsInfo.IOS(),
                manualTestsInfoData = DeviceManualDiagnosticsInfo.IOS(),
                androidDeviceTestData = AndroidDeviceTestDataRepository(),
                androidExternalDiagnosticTestsData = DeviceExternalDiagnosticsInfo.Android(),
                androidManualTestsInfoData = DeviceManualDiagnosticsInfo.Android(),
                currentTestBasicInfoPresentation = BasicInfoPresentation(),
                currentTestStatusInfoPresentation = DeviceStatusInfoPresentation(),
                testedItemsCount = 0,
                failedItemsCount = 0,
                batchTestsExitConfirm = false,
                connectedDevice = null,
                deviceTestSaved = false,
                manualTestingCompleted = false,
                testComment = "",
                externalDiagnosticsCompleted = false,
                testingFinished = false,
            )

            // Every entry in the back stack is replaced with the manual-entry screen, kept once (a
            // stack holds each configuration once). This happens before the tab switch below.
            navigation.navigate { originalList -> originalList.map { TestingBatchComponent.Screen.AddDeviceManually }.distinct() }

            //switch to testing tab
            data = data.copy(
                diagnosticTab = DiagnosticTab.TESTING_MODE,
            )
        }
        else {
            // The count compared is deviceBatchTests.size, the tests loaded so far in this
            // component, not testedNumber from the server.
            val purchasedNumber = data.batch.purchasedNumber

            // When the batch already holds at least purchasedNumber tests, nothing is reset and
            // the tab stays unchanged; only the limit-reached alert is raised. For example,
            // purchasedNumber 10 with 10 recorded tests asks for confirmation, while 9 recorded
            // tests proceed.
            if(purchasedNumber <= data.deviceBatchTests.size) {
                data = data.copy(
                    showLimitReachedAlert = true
                )
            } else {
                //reset test data to defaults
                data = data.copy(
                    isTesting = false,
                    currentDeviceBatchTest = DeviceBatchTest(),
                    deviceTestData = DeviceTestDataRepository(),
                    externalDiagnosticTestsData = DeviceExternalDiagnosticsInfo.IOS(),
                    manualTestsInfoData = DeviceManualDiagnosticsInfo.IOS(),
                    androidDeviceTestData = AndroidDeviceTestDataRepository(),
                    androidExternalDiagnosticTestsData = DeviceExternalDiagnosticsInfo.Android(),
                    androidManualTestsInfoData = DeviceManualDiagnosticsInfo.Android(),
                    currentTestBasicInfoPresentation = BasicInfoPresentation(),
                    currentTestStatusInfoPresentation = DeviceStatusInfoPresentation(),
                    testedItemsCount = 0,
                    failedItemsCount = 0,
                    batchTestsExitConfirm = false,
                    connectedDevice = null,
                    testComment = "",
                    testingFinished = false,
                )

                // The reset above, unlike the skip path, keeps deviceTestSaved,
                // manualTestingCompleted and externalDiagnosticsCompleted. The stack then
                // collapses to AddDeviceManually as in that path.
                navigation.navigate { originalList -> originalList.map { TestingBatchComponent.Screen.AddDeviceManually }.distinct() }

                //switch to testing tab
                data = data.copy(
                    diagnosticTab = DiagnosticTab.TESTING_MODE,
                )
            }
        }
    }

    /**
     * Refreshes the batch, then its vendor. It switches to BATCH_INFORMATION only when both
     * requests succeed.
     */
    fun onBatchInformation() {
        resumePauseLaunch {
            when(val batchResult = diagnosticRepository.getDeviceBatch(id = data.batch.id)) {
                is BatchResult.Success -> {
                    // batch and batchInformation get the same server copy, so edits start from the
                    // stored values.
                    data = data.copy(
                        batch = batchResult.deviceBatch,
                        batchInformation = batchResult.deviceBatch
                    )
                }
                is BatchResult.Error -> {
                    output.invoke(TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = batchResult.data?.message ?: ""
                    ))
                    // A failed batch load stops here, and the vendor request is not made.
                    return@resumePauseLaunch
                }
            }

            // Uses the vendorId of the batch that was just stored.
            when(val vendorResult = vendorRepository.get(data.batch.vendorId)) {
                is VendorResult.Success -> {
                    // Clears batchInformationEdited and any earlier vendor search results, and
                    // rebuilds the selected search item from the vendor.
                    data = data.copy(
                        batchInformationEdited = false,
                        vendorId = vendorResult.vendor.id,
                        vendorSearchResults = emptyList(),
                        selectedVendor = SearchItem(
                            id = vendorResult.vendor.id,
                            name = vendorResult.vendor.name,
                            mobilePhoneCode = vendorResult.vendor.mobilePhoneCode,
                            mobilePhoneNumber = vendorResult.vendor.mobilePhoneNumber,
                            email = vendorResult.vendor.email,
                            title = "Vendor"
                        ),
                        batchVendor = vendorResult.vendor,
                    )

                    data = data.copy(
                        diagnosticTab = DiagnosticTab.BATCH_INFORMATION,
                        batchTestsExitConfirm = false
                    )
                }
                is VendorResult.Error -> {
                    // On a vendor error the refreshed batch stays stored, but the tab does not
                    // change.
                    output.invoke(TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = vendorResult.data?.message ?: ""
                    ))
                }
            }
        }
    }

    /**
     * A batch is valid with a purchase date, a non-empty PO number and a purchased count above
     * zero. For example 0 devices fails. Date order is checked separately by validBatchDates.
     */
    fun onValidBatch(): Boolean {
        val purchasedNumber = data.batchInformation.purchasedNumber
        return data.batchInformation.purchaseDate != null
                && data.batchInformation.poNumber.isNotEmpty()
                && purchasedNumber > 0
    }

    /**
     * Loads the vendor chosen for the batch and marks the form edited. batchVendorChanged compares
     * the new vendor with the previously held batchVendor by equality.
     */
    fun setBatchVendor(vendorId: Int) {
        resumePauseLaunch {
            when(val vendorResult = vendorRepository.get(vendorId = vendorId)) {
                is VendorResult.Success -> {
                    data = data.copy(
                        batchInformationEdited = true,
                        batchVendor = vendorResult.vendor,
                        // compared against the vendor held before this update
                        batchVendorChanged = vendorResult.vendor != data.batchVendor
                    )
                }
                is VendorResult.Error -> {
                    output.invoke(TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = vendorResult.data?.message ?: ""
                    ))
                }
            }
        }
    }

    /**
     * The focus request runs 500 ms after the call, inside a coroutine. A missing requester is
     * skipped by the safe call.
     */
    internal fun setFocusRequest() {
        try {
            resumePauseLaunch {
                delay(500)
                data.searchBarFocusRequester?.requestFocus()
            }
        }catch (ex: Exception) {
            logger.i(ex)
        }
    }

    /**
     * Switches to the report tab. When no row is selected, it picks the newest stored test and
     * loads it; with a row already selected, only the tab and the loader change.
     */
    internal fun setReportTab() {
        if (data.currentRowId <= 0) {
            // No row selected yet: load the newest batch test that has a valid id
            val newList = data.deviceBatchTests
                .filter { it.id > 0 }
                .sortedByDescending { it.id }
            // With ids [0, 5, 12] the list becomes [12, 5] and test 12 is loaded. With no positive
            // id, an error is output and the tab does not change.
            if (newList.isEmpty()) {
                this.output(TestingBatchComponent.Output.Error(MR.strings.unexpected_error.localized(), MR.strings.something_went_wrong_oops.localized()))
                return
            }
            // The result type decides which loader fills the report; a test with no results loads
            // no device details.
            val test = newList[0]
            val biometricTestResponse = test.results
            if(biometricTestResponse is TestResponse.RunTestResponse) {
                onSetAutomaticTestData(biometricTestResponse)
            }else if(biometricTestResponse is TestResponse.ManualTestResponse) {
                onSetManualTestData(biometricTestResponse)
            }else if(biometricTestResponse is TestResponse.RunTestAndroidResponse) {
                onSetAutomaticTestAndroidData(biometricTestResponse)
            }
            // The held list is replaced by the filtered, id-sorted list, so tests without a
            // positive id drop out of the report list.
            data = data.copy(
                deviceBatchTests = newList,
                currentRowId = test.id,
                testComment = test.comments ?: "",
                imeiStatus = test.imeiStatus,
                imeiHistory = test.imeiHistory
            )
        }
        // Reached both after picking a default row and when a row was already selected.
        data = data.copy(diagnosticTab = DiagnosticTab.TESTING_REPORT, loading = false)
        setFocusRequest()
    }

    /**
     * Loads a stored iOS automatic result into state. It rebuilds the test data store, the
     * available parts keys and the three diagnostic sections, then refreshes the row through the
     * three set methods in order.
     */
    internal fun onSetAutomaticTestData(testing: TestResponse.RunTestResponse) {
        val testData = DeviceTestDataRepository(
            uuid = testing.udid,
            deviceBasicInfo = testing.basicInfo,
            deviceStatusInfo = testing.deviceStatusInfo,
            deviceBatteryStatusInfo = testing.batteryStatusInfo,
            deviceAccountLockInfo = testing.accountLocksInfo,
            devicePartsVerificationInfo = testing.partsVerificationInfo,
            deviceInternalDiagnosticInfo = testing.internalDiagnosticTestInfo,
            deviceCapabilitiesInfo = testing.capabilitiesInfo,
            deviceOptionsInfo = DeviceOptionsInfo(
                testing.deviceOptionsInfo.isActivated,
                testing.deviceOptionsInfo.isAssistiveTouchEnabled,
                testing.deviceOptionsInfo.isLanguageSpanish,
                testing.deviceOptionsInfo.isLanguageEnglish
            )
        )
        // Parts keys depend on both the verification info and the capabilities of the stored
        // response.
        val partsList = deviceDataRepository.partsVerificationAvailableKeys(devicePartsVerificationInfo = testing.partsVerificationInfo, capabilitiesInfo = testing.capabilitiesInfo)
        data = data.copy(partsVerificationAvailableKeys = partsList)

        // The stored data must be in state before setAutomaticTestData runs, because that method
        // and the two after it read the manual and external diagnostics from data.
        data = data.copy(
            deviceTestData = testData,
            externalDiagnosticTestsData = testing.externalDiagnosticTestInfo,
            manualTestsInfoData = testing.deviceManualTestsInfo
        )
        // Each call rewrites the row and comment. The last one, setAutomaticManualData, writes
        // deviceTest instead of deviceBatchTest.
        setAutomaticTestData(testData)
        setAutomaticExternalData(testing.externalDiagnosticTestInfo)
        setAutomaticManualData(testing.deviceManualTestsInfo)
        // These presentations supply the total and success counts. Those counts are copied by
        // position into the first two fields of each diagnostics section below.
        val internalDiagnosticTestPresentation = deviceDataPresentation.internalDiagnosticTestsToPresentation(testing.internalDiagnosticTestInfo, testData.deviceCapabilitiesInfo)
        val externalDiagnosticTestPresentation = deviceDataPresentation.externalDiagnosticTestsToPresentation(testing.externalDiagnosticTestInfo, testData.deviceCapabilitiesInfo)
        val manualTestsPresentation = deviceDataPresentation.manualTestsToPresentation(testing.deviceManualTestsInfo, testData.deviceCapabilitiesInfo)

        // Keep the response with the computed totals and mark the automatic test as the final one
        data = data.copy(
            currentTestData = testing.copy(
                internalDiagnosticTestInfo = testing.internalDiagnosticTestInfo.copy(internalDiagnosticTestPresentation.totalTest, internalDiagnosticTestPresentation.totalSucceededTest),
                externalDiagnosticTestInfo = testing.externalDiagnosticTestInfo.copy(externalDiagnosticTestPresentation.totalTest, externalDiagnosticTestPresentation.totalSuccessTest),
                deviceManualTestsInfo = testing.deviceManualTestsInfo.copy(manualTestsPresentation.totalTest, manualTestsPresentation.totalSuccessTest)
            ),
            isFinalTest = true,
            manualTestsDone = false
        )
    }

    /**
     * Android counterpart of onSetAutomaticTestData, without the parts-verification and options
     * steps.
     */
    internal fun onSetAutomaticTestAndroidData(testing: TestResponse.RunTestAndroidResponse) {
        val testData = AndroidDeviceTestDataRepository(
            uuid = testing.udid,
            deviceBasicInfo = testing.basicInfo,
            deviceStatusInfo = testing.deviceStatusInfo,
            deviceBatteryStatusInfo = testing.batteryStatusInfo,
            deviceAccountLocksInfo = testing.accountLocksInfo,
            deviceInternalDiagnosticInfo = testing.internalDiagnosticTestInfo,
            deviceCapabilitiesInfo = testing.capabilitiesInfo,
        )

        // Stored first, because the Android set methods read the external and manual diagnostics
        // from state.
        data = data.copy(
            androidDeviceTestData = testData,
            androidExternalDiagnosticTestsData = testing.externalDiagnosticTestInfo,
            androidManualTestsInfoData = testing.deviceManualTestsInfo
        )
        setAutomaticTestAndroidData(testData)
        setAutomaticExternalDataAndroid(testing.externalDiagnosticTestInfo)
        setAutomaticManualDataAndroid(testing.deviceManualTestsInfo)
        // As in the iOS loader, these presentations provide the totals copied by position into
        // each section.
        val internalDiagnosticTestPresentation = androidDataPresentation.internalDiagnosticTestsToPresentation(testing.internalDiagnosticTestInfo, testData.deviceCapabilitiesInfo)
        val externalDiagnosticTestPresentation = androidDataPresentation.externalDiagnosticTestsToPresentation(testing.externalDiagnosticTestInfo, testData.deviceCapabilitiesInfo)
        val manualTestsPresentation = androidDataPresentation.manualTestsToPresentation(testing.deviceManualTestsInfo, testData.deviceCapabilitiesInfo)

        // Keep the response with the computed totals and mark the automatic test as the final one
        data = data.copy(
            currentTestData = testing.copy(
                internalDiagnosticTestInfo = testing.internalDiagnosticTestInfo.copy(internalDiagnosticTestPresentation.totalTest, internalDiagnosticTestPresentation.totalSucceededTest),
                externalDiagnosticTestInfo = testing.externalDiagnosticTestInfo.copy(externalDiagnosticTestPresentation.totalTest, externalDiagnosticTestPresentation.totalSuccessTest),
                deviceManualTestsInfo = testing.deviceManualTestsInfo.copy(manualTestsPresentation.totalTest, manualTestsPresentation.totalSuccessTest)
            ),
            isFinalTest = true,
            manualTestsDone = false
        )
    }

    /**
     * Loads a stored manual result, turning a null IMEI into an empty string. Unlike the automatic
     * loaders, it sets isFinalTest to false and manualTestsDone to true.
     */
    internal fun onSetManualTestData(testing: TestResponse.ManualTestResponse) {
        val poweredOn = testing.canDeviceTurnedOn
        val deviceTest = DeviceTest.DeviceManualTest(
            deviceManufacturer = testing.deviceManufacturer,
            deviceModel = testing.deviceModel,
            deviceId = testing.deviceId,
            deviceColor = testing.deviceColor,
            devicePassword = testing.devicePassword,
            devicePhoneCarrier = testing.devicePhoneCarrier,
            deviceMainProblem = testing.deviceMainProblem,
            deviceIssues = testing.deviceIssues,
            canDeviceTurnedOn = poweredOn,
            wasDevicePreviouslyRepaired =  testing.wasDevicePreviouslyRepaired,
            wasDeviceInContactWithLiquids = testing.wasDeviceInContactWithLiquids,
            areThereAccessoriesLeft = testing.areThereAccessoriesLeft,
            deviceBatteryRange = testing.deviceBatteryRange,
            canWeResetDevice = testing.canWeResetDevice,
            comments = testing.comments,
            deviceImei = testing.deviceImei ?: ""
        )
        // The manual row is rebuilt before currentTestData is replaced.
        setManualTestData(deviceTest)
        data = data.copy(
            currentTestData = testing,
            isFinalTest = false,
            manualTestsDone = true
        )
    }

    /**
     * A vendor is valid when email, name, phone code and number are all filled, the number has 7
     * to 15 characters inclusive, and neither email nor phone validation has failed. A 6-digit
     * number fails; a 15-digit one passes when validation is not FAIL.
     */
    internal fun onValidVendor(): Boolean {
        val vendor = data.vendor
        if(vendor.email.isNotEmpty() && vendor.name.isNotEmpty() && vendor.mobilePhoneCode.isNotEmpty() && vendor.mobilePhoneNumber.isNotEmpty()) {
            if((vendor.mobilePhoneNumber.length in 7..15) &&
                data.emailIsValid != ErrorStatus.FAIL &&
                data.phoneIsValid != ErrorStatus.FAIL
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Sends the edited batch information together with the vendorId held in state. On success,
     * batch and batchInformation both take the server's copy and edit mode ends.
     */
    internal fun updateBatchInformation() = resumePauseLaunch {
        val request = BatchUpdateRequest(
            batchId = data.batchInformation.id,
            vendorId = data.vendorId,
            poNumber = data.batchInformation.poNumber,
            trackingNumber = data.batchInformation.trackingNumber,
            purchasedNumber = data.batchInformation.purchasedNumber,
            purchaseDate = data.batchInformation.purchaseDate,
            arrivalDate = data.batchInformation.arrivalDate
        )
        // On error, edit mode stays on and the local edits remain for another try.
        when(val result = diagnosticRepository.updateDeviceBatch(request)) {
            is BatchResult.Success -> {
                data = data.copy(
                    batch = result.deviceBatch,
                    batchInformation = result.deviceBatch,
                    editMode = false
                )
                output.invoke(
                    TestingBatchComponent.Output.Success(
                        message = MR.strings.diagnostics_information_updated.localized(),
                        title = MR.strings.login_confirm_password_success.localized()
                    )
                )
            }
            is BatchResult.Error -> {
                output.invoke(
                    TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message ?: ""
                    )
                )
            }
        }
    }

    /**
     * Saves the vendor, stores it as both vendor and batchVendor, and then saves the batch so the
     * new vendorId is sent with it.
     */
    internal fun updateVendor() = resumePauseLaunch {
        when(val result = vendorRepository.update(vendor = data.vendor)) {
            is VendorResult.Success -> {
                data = data.copy(
                    showVendorForm = false,
                    vendorId = result.vendor.id,
                    vendors = emptyList(),
                    selectedVendor = SearchItem(
                        id = result.vendor.id,
                        name = result.vendor.name,
                        mobilePhoneCode = result.vendor.mobilePhoneCode,
                        mobilePhoneNumber = result.vendor.mobilePhoneNumber,
                        email = result.vendor.email,
                        title = "Vendor"
                    ),
                    vendor = result.vendor,
                    batchVendor = result.vendor,
                    editMode = false,
                )
                // Must follow the state write above, because updateBatchInformation reads
                // data.vendorId when it builds its request.
                updateBatchInformation()
            }
            is VendorResult.Error -> {
                output.invoke(
                    TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message ?: ""
                    )
                )
            }
        }
    }

    /**
     * gradePagination 1 gives offset 0, 2 gives 7 and 3 gives 14. The special case for page 1
     * yields the same value the formula would.
     */
    internal fun getDeviceGrades() = resumePauseLaunch {
        // Pages hold 7 grades; position is the offset of the requested page
        val request = DeviceGradesRequest(
            storeId = data.storeId,
            limit = 7,
            offset = if(data.gradePagination == 1)
                0
            else
                (data.gradePagination * 7) - 7
        )
        // A successful page replaces the grades held, so only the current page is kept.
        when(val result = diagnosticRepository.findDeviceGrades(request)) {
            is DeviceGradesResult.Success -> {
                data = data.copy(deviceGrades = result.deviceGrades)
            }
            is DeviceGradesResult.Error -> {
                output.invoke(
                    TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message ?: ""
                    )
                )
            }
        }
    }

    /**
     * Writes the report PDF, named by the report id, into the temp folder. No output is emitted.
     */
    internal fun createReport(reportInfo: DiagnosticReportPresentation) {
        val pdfPath = "${Resources.temp}/Diagnostic-Report-${reportInfo.id}.pdf"
        Pdf.createDiagnosticReportPDF(
            templatePathFileName = Resources.path,
            destinationPathFileName = pdfPath,
            data = reportInfo
        )
    }

    /**
     * The manual test is valid only when manufacturer, model, IMEI, color and main problem are all
     * non-empty and a grade with a non-empty value is chosen. Otherwise isValidTest is false.
     */
    internal fun validateManualTest() {
        data =
            if(((data.deviceManualTestDetail.deviceManufacturer.isNotEmpty() &&
                        data.deviceManualTestDetail.deviceModel.isNotEmpty() &&
                        data.deviceManualTestDetail.deviceImei.isNotEmpty() &&
                        data.deviceManualTestDetail.deviceColor.isNotEmpty() &&
                        data.deviceManualTestDetail.deviceMainProblem.isNotEmpty()) &&
                        (data.deviceGrade != null) &&
                        (data.deviceGrade!!.grade.isNotEmpty()))) {
                data.copy(isValidTest = true)
            } else {
                data.copy(isValidTest = false)
            }
    }

    /**
     * Asks the server whether the IMEI already exists in the batch. A duplicate stops testing and
     * replaces the stack with the connect screen for the same uuid; otherwise the skeleton flag is
     * stored and the test screen is pushed.
     */
    private fun checkImeiDuplicated(
        imei: String,
        isSkeleton: Boolean,
        testData: DeviceTestDataRepository
    ) {
        val serialNumbersInBatch = mutableListOf("")

        data.deviceBatchTests.forEach {
            val test = it.results
            if (test is TestResponse.RunTestResponse) {
                test.basicInfo.serialNumber?.let { it1 -> serialNumbersInBatch.add(it1) }
            }
        }

        this.resumePauseLaunch {
            // The server check runs inside the coroutine, so the screen change happens only after
            // it answers.
            val result = diagnosticRepository.deviceDuplicated(data.batchId, imei)
            if (result) {
                data = data.copy(
                    isImeiRejected = true,
                )
                // The parent is told testing is inactive before the stack returns to the connect
                // screen.
                output(TestingBatchComponent.Output.IsTesting(false))
                navigation.navigate {
                    listOf(
                        TestingBatchComponent.Screen.ConnectDevice(
                            testData.uuid
                        )
                    )
                }
            } else {
                // isSkeleton is stored before the push, because the request builders read
                // data.isSkeleton later.
                data = data.copy(
                    isSkeleton = isSkeleton
                )
                navigation.push(
                    TestingBatchComponent.Screen.TestDevice(
                        deviceTest = testData,
                        isSkeleton = isSkeleton
                    )
                )
            }

        }


    }

    /**
     * Checks the serial number against the tests already loaded in this component, with no server
     * call. The list is seeded with an empty string, so a blank serial, which the callers turn
     * into "", counts as a duplicate. Only iOS automatic results add serial numbers.
     */
    private fun checkSerialNumberDuplicated(
        serialNumber: String,
        isSkeleton: Boolean,
        testData: DeviceTestDataRepository
    ) {
        val serialNumbersInBatch = mutableListOf("")

        data.deviceBatchTests.forEach {
            val test = it.results
            if (test is TestResponse.RunTestResponse) {
                test.basicInfo.serialNumber?.let { it1 -> serialNumbersInBatch.add(it1) }
            }
        }
        // The result is computed before the coroutine starts, from the list as it is now.
        val isSerialNumberDuplicated = serialNumbersInBatch.contains(serialNumber)
        this.resumePauseLaunch {
            // On rejection the error and the MDM and owner rejection flags are cleared so only the
            // serial rejection shows. The connect screen opens with false as its second argument.
            if (isSerialNumberDuplicated) {
                data = data.copy(
                    isSerialNumberRejected = true,
                    error = null,
                    rejectedByMdm = false,
                    rejectedByOwner = false,
                )
                output(TestingBatchComponent.Output.IsTesting(false))
                navigation.navigate {
                    listOf(
                        TestingBatchComponent.Screen.ConnectDevice(
                            testData.uuid,
                            false
                        )
                    )
                }
            } else {
                // On acceptance every rejection flag is cleared before the test screen is pushed.
                data = data.copy(
                    isSerialNumberRejected = false,
                    rejectedByMdm = false,
                    rejectedByOwner = false,
                    error = null
                )
                navigation.push(
                    TestingBatchComponent.Screen.TestDevice(
                        deviceTest = testData,
                        isSkeleton = isSkeleton
                    )
                )
            }
        }
    }

    /**
     * Android version of the server IMEI check. A duplicate leads back to ConnectAndroidDevice;
     * otherwise TestAndroidDevice is pushed.
     */
    private fun checkImeiDuplicatedAndroid(
        imei: String,
        isSkeleton: Boolean,
        testData: AndroidDeviceTestDataRepository
    ) {
        val serialNumbersInBatch = mutableListOf("")

        data.deviceBatchTests.forEach {
            val test = it.results
            if (test is TestResponse.RunTestResponse) {
                test.basicInfo.serialNumber?.let { it1 -> serialNumbersInBatch.add(it1) }
            }
        }

        this.resumePauseLaunch {
            val result = diagnosticRepository.deviceDuplicated(data.batchId, imei)
            if (result) {
                data = data.copy(
                    isImeiRejected = true,
                )
                output(TestingBatchComponent.Output.IsTesting(false))

                navigation.navigate {
                    listOf(
                        TestingBatchComponent.Screen.ConnectAndroidDevice(
                            testData.uuid
                        )
                    )
                }
            } else {
                data = data.copy(
                    isSkeleton = isSkeleton
                )

                navigation.push(
                    TestingBatchComponent.Screen.TestAndroidDevice(
                        deviceTest = testData,
                        isSkeleton = isSkeleton
                    )
                )
            }

        }


    }

    /**
     * Android version of the local serial check. The serials compared still come only from
     * RunTestResponse results, and the empty seed means a blank serial is rejected.
     */
    private fun checkSerialNumberDuplicatedAndroid(
        serialNumber: String,
        isSkeleton: Boolean,
        testData: AndroidDeviceTestDataRepository
    ) {
        val serialNumbersInBatch = mutableListOf("")

        data.deviceBatchTests.forEach { testCompleted ->
            val test = testCompleted.results
            if (test is TestResponse.RunTestResponse) {
                test.basicInfo.serialNumber?.let {
                    serialNumbersInBatch.add(
                        it
                    )
                }
            }
        }
        val isSerialNumberDuplicated = serialNumbersInBatch.contains(serialNumber)
        this.resumePauseLaunch {
            if (isSerialNumberDuplicated) {
                data = data.copy(
                    isSerialNumberRejected = true,
                    error = null,
                    rejectedByMdm = false,
                    rejectedByOwner = false,
                )
                output(TestingBatchComponent.Output.IsTesting(false))

                navigation.navigate {
                    listOf(
                        TestingBatchComponent.Screen.ConnectAndroidDevice(
                            testData.uuid,
                            false
                        )
                    )
                }
            } else {
                data = data.copy(
                    isSerialNumberRejected = false,
                    rejectedByMdm = false,
                    rejectedByOwner = false,
                    error = null
                )

                navigation.push(
                    TestingBatchComponent.Screen.TestAndroidDevice(
                        deviceTest = testData,
                        isSkeleton = isSkeleton
                    )
                )
            }
        }
    }

    /**
     * Returns whether a test is running. When one is, isFinish is set and isTesting stays true.
     */
    private fun isTestingActive(): Boolean {
        if (data.isTesting) {
            data = data.copy(isFinish = true)
            data = data.copy(isTesting = true)
            return true
        }
        return false
    }

    /**
     * Renders the automatic label into a temp PDF sized for the default LABEL printer. With no
     * default label printer, or a paper size other than 59, 29 or 19 mm, no PDF is written.
     */
    private fun createAutomaticLabel(labelInfo: DiagnosticLabelPresentation) {
        val pdfPath = Resources.temp + "/Diagnostic-Label-" + labelInfo.testId + ".pdf"
        val printer = utilRepository.getPrinterSettings().firstOrNull {
            it.type == PrinterType.LABEL && it.default
        }
        printer?.let {
            when (it.paperSize) {
                PrinterPaperSize.LABEL_59MM -> {
                    Pdf.createDiagnosticLabelPDF59mm(
                        Resources.path,
                        pdfPath,
                        labelInfo
                    )
                }

                PrinterPaperSize.LABEL_29MM -> {
                    Pdf.createDiagnosticLabelPDF29mm(
                        Resources.path,
                        pdfPath,
                        labelInfo
                    )
                }

                PrinterPaperSize.LABEL_19MM -> {
                    Pdf.createDiagnosticLabelPDF19mm(
                        Resources.path,
                        pdfPath,
                        labelInfo
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Manual labels use a single template, whatever the printer settings.
     */
    private fun createManualLabel(labelInfo: ManualDiagnosticLabelPresentation) {
        val pdfPath = Resources.temp + "/Diagnostic-Label-" + labelInfo.id + ".pdf"
        Pdf.createManualDiagnosticLabelPDF(
            Resources.path,
            pdfPath,
            labelInfo
        )
    }

    // Loads the grade options for the store, then the device models of the batch, for the filters.
    private fun setFilters(batchId: String, storeId: Int) {
        // Both requests run in order in one coroutine. A failed grade request still lets the model
        // request run.
        resumePauseLaunch {
            // Grades are requested with limit 50 and offset 0.
            when (val gradesResult = diagnosticRepository.findDeviceGrades(DeviceGradesRequest(storeId, 50, 0))) {
                is DeviceGradesResult.Success -> {
                    data = data.copy(deviceGradesFilter = gradesResult.deviceGrades.map { it.grade })
                }
                is DeviceGradesResult.Error -> {
                    output(
                        TestingBatchComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            gradesResult.data?.message ?: ""
                        )
                    )
                }
            }
            // Models are taken from the first 50 tests that match the current filters, with an
            // empty query.
            when (
                val deviceModels = diagnosticRepository.findBatchTests(
                    "",
                    batchId,
                    50,
                    0,
                    data.lockStatusState,
                    data.deviceModelFilterState,
                    data.gradingFilterState
                )
            ) {
                is DeviceBatchTestsResult.Success -> {
                    // groupBy keeps first-seen order, so the filter lists each model once, in the
                    // order the tests came back.
                    val deviceModelsGroup = deviceModels.deviceBatchTests.groupBy { it.deviceModel }
                    data = data.copy(deviceModelFilter = deviceModelsGroup.map { it.key })
                }
                is DeviceBatchTestsResult.Error -> {
                    output(
                        TestingBatchComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            deviceModels.data?.message ?: ""
                        )
                    )
                }
            }
        }
    }

    /**
     * The total is the size of one page requested with limit 50, so it counts no more than that
     * page returns.
     */
    private fun setTotalDeviceGrades() {
        resumePauseLaunch {
            when (val result = diagnosticRepository.findDeviceGrades(DeviceGradesRequest(data.storeId, 50, 0))) {
                is DeviceGradesResult.Success -> {
                    data = data.copy(totalDeviceGrades = result.deviceGrades.size)
                }
                is DeviceGradesResult.Error -> {
                    output(
                        TestingBatchComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            result.data?.message ?: ""
                        )
                    )
                }
            }
        }
    }

    /**
     * The copy sets the first seven TestWatcherState fields by position, so their declaration
     * order decides which flags become true or false. Both test components, when present, are
     * asked to stop their jobs, and isStoppingJobs is cleared afterwards.
     */
    fun stopDeviceTestJobs() {
        testWatcherData = testWatcherData.copy(false, true, false, true, false, true, true)
        data.testComponent?.model?.onStopJobs()
        data.androidTestComponent?.model?.onStopJobs()
        testWatcherData = testWatcherData.copy(isStoppingJobs = false)
    }

    /**
     * Hands the erase check to whichever test component resolveChild stored. Nothing happens when
     * none is stored.
     */
    suspend fun checkDeviceFactoryReset(isAndroid: Boolean) {
        if (isAndroid) {
            data.androidTestComponent?.model?.onCheckEraseDeviceWhenSave()
        } else {
            data.testComponent?.model?.onCheckEraseDeviceWhenSave()
        }
    }

    /**
     * Prints only when the batch automation printAfterDiagnostic is true; null counts as off. The
     * label is prepared first so printLabel finds the generated files, and printLabel runs even
     * when preparation returned false.
     */
    internal suspend fun checkPrintLabel(batchTest: DeviceBatchTest) {
        if (data.printAfterDiagnostic == true) {
            getInfoForLabel(batchTest)
            printLabel(batchTest.id.toString())
        }
    }

    /**
     * Launches printLabelJob for the given test id in its own coroutine.
     */
    internal fun printLabel(batchTestId: String) {
        resumePauseLaunch { printLabelJob(batchTestId) }
    }

    /**
     * Prepares the label files for a saved test. It emits a Wait output, fetches the batch for
     * vendor and PO, writes a QR code of the batch id and a barcode, then builds the label PDF.
     * Returns true when a label was produced.
     */
    internal suspend fun getInfoForLabel(batchTest: DeviceBatchTest): Boolean {
        output(
            TestingBatchComponent.Output.Wait(
                MR.strings.preparing_label_print.localized(), MR.strings.label_preparing.localized()
            )
        )
        val result = diagnosticRepository.getDeviceBatch(batchTest.batchId)
        if (result is BatchResult.Success) {
            val localDateTime =
                batchTest.created.toLocalDateTime(TimeZone.currentSystemDefault())
            val date = localDateTime.date
            // The minute is not zero-padded, so 9:05 is written as "9:5".
            val dateText = "$date - ${localDateTime.hour}:${localDateTime.minute}"
            // The QR file is written before any branch, so every label type points at the same
            // label-qr.png.
            QrCodes.createLabelQR("${Resources.temp}/label-qr.png", batchTest.batchId)
            // The result type chooses the barcode source and the label template.
            when (val response = batchTest.results) {
                is TestResponse.RunTestResponse -> {
                    (response.basicInfo.imei ?: response.basicInfo.serialNumber)?.let {
                        // The barcode holds the IMEI, or the serial number when the IMEI is null.
                        // With both null, no new barcode is written, though the label still points
                        // at barcode.png.
                        QrCodes.createBarcode("${Resources.temp}/barcode.png", it)
                    }
                    // The issues here add account-lock and IMEI problems to the hardware ones.
                    // imeiProblems reads data.imeiStatus from current state, not the stored test's
                    // status.
                    val labelInfo = DiagnosticLabelPresentation(
                        id = batchTest.batchId,
                        testId = batchTest.id.toString(),
                        date = dateText,
                        vendorName = result.deviceBatch.vendorName,
                        poNumber = result.deviceBatch.poNumber,
                        qrCode = "${Resources.temp}/label-qr.png",
                        basicInfo = deviceDataPresentation.basicInfoToPresentation(
                            response.basicInfo, response.capabilitiesInfo
                        ),
                        batteryInfo = deviceDataPresentation.batteryInfoToPresentation(
                            response.batteryStatusInfo, response.capabilitiesInfo
                        ),
                        barCode = "${Resources.temp}/barcode.png",
                        issues = deviceDataRepository.getDeviceIssues(
                            IosDeviceSummary(
                                internalHardwareProblems = deviceDataRepository.getDeviceInternalHardwareProblems(
                                    internalDiagnosticInfo = response.internalDiagnosticTestInfo,
                                    deviceCapabilitiesInfo = response.capabilitiesInfo
                                ),
                                manualTestsProblems = deviceDataRepository.getDeviceManualTestHardwareProblems(
                                    response.deviceManualTestsInfo, response.capabilitiesInfo
                                ),
                                externalHardwareProblems = deviceDataRepository.getDeviceExternalHardwareProblems(
                                    response.externalDiagnosticTestInfo, response.capabilitiesInfo
                                ),
                                batteryProblems = deviceDataRepository.getBatteryHardwareProblems(
                                    response.batteryStatusInfo, response.capabilitiesInfo
                                ),
                                accountLocksProblems = deviceDataRepository.getAccountLocksProblems(
                                    response.accountLocksInfo
                                ),
                                imeiProblems = deviceDataRepository.getImeiProblems(
                                    data.imeiStatus
                                )
                            )
                        ),
                        notes = batchTest.comments,
                        totalTests = deviceDataRepository.getTotalTests(response.capabilitiesInfo)
                    )
                    createAutomaticLabel(labelInfo)
                    return true
                }

                is TestResponse.ManualTestResponse -> {
                    // Manual labels encode the batch id in the barcode.
                    QrCodes.createBarcode(
                        "${Resources.temp}/barcode.png",
                        batchTest.batchId
                    )
                    val labelInfo = ManualDiagnosticLabelPresentation(
                        id = batchTest.batchId,
                        date = dateText,
                        vendorName = result.deviceBatch.vendorName,
                        poNumber = result.deviceBatch.poNumber,
                        qrCode = "${Resources.temp}/label-qr.png",
                        manualCheckInInfo = ManualCheckInPresentation(
                            deviceModel = batchTest.deviceModel,
                            deviceImei = response.deviceImei,
                            deviceManufacturer = batchTest.deviceManufacturer,
                            deviceColor = response.deviceColor
                        ),
                        barCode = "${Resources.temp}/barcode.png",
                        notes = batchTest.comments
                    )
                    createManualLabel(labelInfo)
                    return true
                }

                is TestResponse.RunTestAndroidResponse -> {
                    (response.basicInfo.imei ?: response.basicInfo.serialNumber)?.let {
                        // Same IMEI-or-serial rule as in the iOS branch.
                        QrCodes.createBarcode("${Resources.temp}/barcode.png", it)
                    }
                    // The Android capabilities info is cast to DeviceCapabilitiesInfo for the
                    // presentation calls.
                    val labelInfo = DiagnosticLabelPresentation(
                        id = batchTest.batchId,
                        testId = batchTest.id.toString(),
                        date = dateText,
                        vendorName = result.deviceBatch.vendorName,
                        poNumber = result.deviceBatch.poNumber,
                        qrCode = "${Resources.temp}/label-qr.png",
                        basicInfo = androidDataPresentation.basicInfoToPresentation(
                            response.basicInfo, response.capabilitiesInfo as DeviceCapabilitiesInfo
                        ),
                        batteryInfo = androidDataPresentation.batteryInfoToPresentation(
                            response.batteryStatusInfo, response.capabilitiesInfo as DeviceCapabilitiesInfo
                        ),
                        barCode = "${Resources.temp}/barcode.png",
                        issues = androidDataRepository.getDeviceIssues(
                            AndroidDeviceSummary(
                                internalHardwareProblems = androidDataRepository.getDeviceInternalHardwareProblems(
                                    internalDiagnosticInfo = response.internalDiagnosticTestInfo,
                                    deviceCapabilitiesInfo = response.capabilitiesInfo
                                ),
                                manualTestsProblems = androidDataRepository.getDeviceManualTestHardwareProblems(
                                    response.deviceManualTestsInfo, response.capabilitiesInfo
                                ),
                                externalHardwareProblems = androidDataRepository.getDeviceExternalHardwareProblems(
                                    response.externalDiagnosticTestInfo, response.capabilitiesInfo
                                ),
                                batteryProblems = androidDataRepository.getBatteryHardwareProblems(
                                    response.batteryStatusInfo, response.capabilitiesInfo
                                ),
                                accountLocksProblems = androidDataRepository.getAccountLocksProblems(
                                    response.accountLocksInfo
                                ),
                                imeiProblems = androidDataRepository.getImeiProblems(
                                    data.imeiStatus
                                )
                            )
                        ),
                        notes = batchTest.comments,
                        totalTests = androidDataRepository.getTotalTests(response.capabilitiesInfo)
                    )
                    createAutomaticLabel(labelInfo)
                    return true
                }
                // A test with no results produces no label and falls through to return false.
                null -> {}
            }
        } else {
            // A failed batch lookup emits a printing error and returns false.
            output(
                TestingBatchComponent.Output.Error(
                    MR.strings.printing_failed.localized(), MR.strings.issue_printing.localized()
                )
            )
        }
        return false
    }

    /**
     * Checks diagnostic credits before a new test. Without a store, the test is allowed and no
     * credit call is made. A request error returns false without any output.
     */
    internal suspend fun allowTest(): Boolean = coroutineScope {
        if (data.store == null) {
            return@coroutineScope true
        }
        val diagnosticCredits = organizationRepository.findDiagnosticCredits(
            data.store?.verifiedId()!!, data.store?.organizationId!!
        )
        when (diagnosticCredits) {
            is DiagnosticCreditsResponse.Success -> {
                // The stored count is refreshed on every successful check. The no-credits flag (and
                // its modal) is set only at exactly zero.
                data = data.copy(
                    noDiagnosticCredits = diagnosticCredits.diagnosticCredits == 0,
                    showNotEnoughCreditsModal = diagnosticCredits.diagnosticCredits == 0,
                    actualDiagnosticCredits = diagnosticCredits.diagnosticCredits
                )
                // For example 3 credits allows the test, while 0 blocks it and opens the modal.
                diagnosticCredits.diagnosticCredits > 0
            }

            is DiagnosticCreditsResponse.Error -> {
                false
            }
        }
    }

    /**
     * Charges credits for the current batch, returning without a request when no store is held. On
     * success the remaining count is stored, and zero credits with updated false raises
     * hasNoBatchOpenedError.
     */
    fun useDiagnosticCredits() {
        resumePauseLaunch {
            val store = data.store ?: return@resumePauseLaunch
            when (val result = organizationRepository.useDiagnosticCredits(
                storeId = store.verifiedId(),
                organizationId = store.organizationId,
                batchId = data.batch.id
            )) {
                is UpdateDiagnosticCreditsResponse.Success -> {
                    val diagnosticCredits = result.diagnosticCredits
                    val updated = result.updated
                    data = data.copy(
                        actualDiagnosticCredits = result.diagnosticCredits
                    )
                    // Both conditions must hold: zero credits alone, with updated true, raises no
                    // error.
                    if ((diagnosticCredits == 0) && !updated) {
                        data = data.copy(
                            hasNoBatchOpenedError = true
                        )
                    }
                }
                is UpdateDiagnosticCreditsResponse.Error -> {
                    output(TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message.orEmpty()
                    ))
                }
            }
        }
    }

    /**
     * Loads the credit count once at start-up; skipped when no store is held.
     */
    private fun getDiagnosticCredits() {
        resumePauseLaunch {
            val store = data.store ?: return@resumePauseLaunch
            when (val result = organizationRepository.findDiagnosticCredits(
                storeId = store.verifiedId(),
                organizationId = store.organizationId,
            )) {
                is DiagnosticCreditsResponse.Success -> {
                    data = data.copy(
                        actualDiagnosticCredits = result.diagnosticCredits
                    )
                }
                is DiagnosticCreditsResponse.Error -> {
                    output(TestingBatchComponent.Output.Error(
                        title = MR.strings.unexpected_error.localized(),
                        message = result.data?.message.orEmpty()
                    ))
                }
            }
        }
    }

    // Credits are valid when they form a non-zero multiple of 50.
    fun areCreditsValid(): Boolean {
        // Non-numeric text gives null, which fails the check. "100" passes, while "75" and "0"
        // fail.
        val credits = data.diagnosticCredits.toIntOrNull()
        return ((credits?.rem(50) == 0) && (credits != 0))
    }

    /**
     * Handles a finished iOS review. When credits allow testing, it updates the watcher flags and
     * runs the IMEI check or the serial check according to checkImeiDuplicated. Otherwise it only
     * stores the test uuid in checkedTestUuid.
     */
    private fun onCheckInReviewIOSFinish(
        output: CheckInReviewIOSComponent.Output.Finish
    ) {
        resumePauseLaunch {
            if (allowTest()) {
                testWatcherData = testWatcherData.copy(
                    isLoading = false,
                    testWatcherProcess = true,
                    isFinished = true,
                    hasError = false,
                    isCancelled = false,
                )
                // A null IMEI or serial becomes an empty string before the check.
                if (data.checkImeiDuplicated) {
                    checkImeiDuplicated(
                        imei = output.checkInTest.deviceBasicInfo.imei.orEmpty(),
                        isSkeleton = false,
                        testData = output.checkInTest
                    )
                } else {
                    checkSerialNumberDuplicated(
                        serialNumber = output.checkInTest.deviceBasicInfo.serialNumber.orEmpty(),
                        isSkeleton = false,
                        testData = output.checkInTest
                    )
                }
            } else {
                data = data.copy(
                    checkedTestUuid = output.checkInTest.uuid,
                )
            }
        }
    }

    /**
     * Skeleton variant: the same credit gate and duplicate checks, with isSkeleton true and no
     * watcher update.
     */
    private fun onCheckInReviewIOSFinishSkeleton(
        output: CheckInReviewIOSComponent.Output.FinishSkeleton
    ) {
        resumePauseLaunch {
            if (allowTest()) {
                if (data.checkImeiDuplicated) {
                    checkImeiDuplicated(
                        imei = output.checkInTest.deviceBasicInfo.imei.orEmpty(),
                        isSkeleton = true,
                        testData = output.checkInTest
                    )
                } else {
                    checkSerialNumberDuplicated(
                        serialNumber = output.checkInTest.deviceBasicInfo.serialNumber.orEmpty(),
                        isSkeleton = true,
                        testData = output.checkInTest
                    )
                }
            } else {
                data = data.copy(
                    checkedTestUuid = output.checkInTest.uuid,
                )
            }
        }
    }

    /**
     * Android review handler. The watcher is marked as checked in and not testing before the
     * Android duplicate checks run.
     */
    private fun onCheckInReviewAndroidFinish(output: CheckInReviewAndroidComponent.Output.Finish) {
        resumePauseLaunch {
            if (allowTest()) {
                testWatcherData = testWatcherData.copy(
                    isCheckOut = false,
                    isCheckIn = true,
                    needToCheckOtherWatchers = true,
                    isTesting = false,
                    isFinished = false,
                )
                when(data.checkImeiDuplicated) {
                    true -> checkImeiDuplicatedAndroid(
                        imei = output.checkInTest.deviceBasicInfo.imei ?: "",
                        isSkeleton = false,
                        testData = output.checkInTest,
                    )
                    else -> checkSerialNumberDuplicatedAndroid(
                        serialNumber = output.checkInTest.deviceBasicInfo.serialNumber ?: "",
                        isSkeleton = false,
                        testData = output.checkInTest,
                    )
                }
            } else {
                // Testing is not allowed yet: keep the reviewed test's uuid for later
                data = data.copy(
                    checkInReviewUuid = output.checkInTest.uuid,
                )
            }
        }
    }

    /**
     * Dates are invalid only when both are present and the purchase date is later than the arrival
     * date. The same day, or a missing date, passes.
     */
    internal fun validBatchDates(deviceBatch: DeviceBatch): Boolean {
        return if (deviceBatch.arrivalDate != null && deviceBatch.purchaseDate != null &&
            deviceBatch.purchaseDate!! > deviceBatch.arrivalDate!!) {
            false
        } else {
            true
        }
    }

    /**
     * Reads all stored automations and picks the first one for this batch. Without a match, the
     * three automation flags become null, and checkPrintLabel then does not print.
     */
    internal fun refreshDeviceAutomations() {
        val deviceAutomations = utilRepository.getDeviceSettings()
        val deviceAutomationsForBatch = deviceAutomations.find { it.batchId == data.batchId }

        data = data.copy(
            activateDeviceWhenConnect = deviceAutomationsForBatch?.activateWhenConnect,
            factoryResetDeviceAfterDiagnostic = deviceAutomationsForBatch?.factoryResetAfterDiagnostic,
            printAfterDiagnostic = deviceAutomationsForBatch?.printAfterDiagnostic,
            allDeviceAutomations = deviceAutomations,
            deviceAutomationsForBatch = deviceAutomationsForBatch,
        )
    }

    /**
     * Saves settings for this batch into the stored list. An entry that carries a batchId replaces
     * the existing entry with that batchId, which is expected to be in the list. An entry without
     * a batchId is added with this batch's id.
     */
    internal fun saveDeviceAutomationsForBatch(deviceAutomations: DeviceAutomations) {
        val newDeviceAutomations = ArrayList<DeviceAutomations>()
        newDeviceAutomations.addAll(data.allDeviceAutomations)

        if(deviceAutomations.batchId != null) {
            val existingDeviceAutomationsForBatch = data.allDeviceAutomations.find { it.batchId == deviceAutomations.batchId }
            val indexOfExistingDeviceAutomationsForBatch = data.allDeviceAutomations.indexOf(existingDeviceAutomationsForBatch)
            newDeviceAutomations[indexOfExistingDeviceAutomationsForBatch] = deviceAutomations
        } else {
            deviceAutomations
                .copy(batchId = data.batchId)
                .let { newDeviceAutomations.add(it) }
        }

        // The whole list, including other batches' entries, is written back.
        utilRepository.setDeviceSettings(newDeviceAutomations)

        // refreshDeviceAutomations is not called here, so the per-batch flags in state keep their
        // earlier values until it runs.
        data = data.copy(
            openConfiguration = true,
        )
    }

    // Maps each screen of the testing batch to its child content and updates the matching state.
    internal fun resolveChild(
        screen: TestingBatchComponent.Screen,
        context: ComponentContext
    ): @Composable () -> Unit {
        // Screen flags are cleared first and then set by the branch for the new screen, so only
        // that screen's flags are true after creation.
        data = data.copy(
            isConnectDeviceScreen = false,
            isTestingDeviceScreen = false,
            isAddDeviceManuallyScreenVisible = false,
        )
        return when (screen) {
            is TestingBatchComponent.Screen.SelectDevice -> asContent { SelectDeviceContent(this@TestingBatchComponentImpl) }
            is TestingBatchComponent.Screen.ConnectDevice -> {
                // Entering the connect screen resets the IMEI and GSM state, so a newly connected
                // device is verified and charged afresh.
                data = data.copy(
                    isConnectDeviceScreen = true,
                    imeiVerified = false,
                    useGsmValidation = false,
                    imei = "",
                    imeiHistory = emptyList(),
                    isImeiChecked = false,
                    isDeviceChecked = false,
                )
                val component = CheckInConnectIOSDeviceComponent(
                    mode = CheckInConnectIOSDeviceViewMode.HALF_SCREEN,
                    context = context,
                    dependencies = object : CheckInConnectIOSDeviceComponent.Dependencies {
                        override val deviceDataRepository = this@TestingBatchComponentImpl.deviceDataRepository
                        // Connection events only update watcher flags, except a review, which sets
                        // loading and pushes the loading screen.
                        override val output: (CheckInConnectIOSDeviceComponent.Output) -> Unit = { output ->
                            when (output) {
                                is CheckInConnectIOSDeviceComponent.Output.ReviewDeviceIOS -> {
                                    testWatcherData = testWatcherData.copy(
                                        isConnectReview = true,
                                        isConnectLoading = false,
                                        isConnectError = false
                                    )
                                    data = data.copy(loading = true)
                                    navigation.push(TestingBatchComponent.Screen.LoadingDevice)
                                }

                                is CheckInConnectIOSDeviceComponent.Output.DeviceConnected -> {
                                    testWatcherData = testWatcherData.copy(
                                        isConnectConnected = true,
                                        isConnectPairing = false,
                                        isConnectError = false
                                    )
                                }

                                is CheckInConnectIOSDeviceComponent.Output.DevicePaired -> {
                                    testWatcherData = testWatcherData.copy(
                                        isConnectConnected = false,
                                        isConnectPairing = true,
                                        isConnectError = false
                                    )
                                }
                                else -> {}
                            }
                        }
                    },
                    uuid = screen.uuid,
                    restartState = screen.restartState,
                )
                return component.asContent { CheckInConnectIOSDeviceContent(component) }
            }
            is TestingBatchComponent.Screen.ConnectAndroidDevice -> {
                // Same reset as the iOS connect screen.
                data = data.copy(
                    isConnectDeviceScreen = true,
                    imeiVerified = false,
                    useGsmValidation = false,
                    imei = "",
                    imeiHistory = emptyList(),
                    isImeiChecked = false,
                    isDeviceChecked = false,
                )
                val component = CheckInConnectAndroidDeviceComponent(
                    mode = CheckInConnectAndroidDeviceViewMode.HALF_SCREEN,
                    context = context,
                    dependencies = object : CheckInConnectAndroidDeviceComponent.Dependencies {
                        // Android connection events map to the same watcher flags and loading push
                        // as the iOS ones.
                        override val output: (CheckInConnectAndroidDeviceComponent.Output) -> Unit = { output ->
                            when (output) {
                                is CheckInConnectAndroidDeviceComponent.Output.ReviewDeviceAndroid -> {
                                    testWatcherData = testWatcherData.copy(
                                        isConnectReview = true,
                                        isConnectLoading = false,
                                        isConnectError = false
                                    )
                                    data = data.copy(loading = true)
                                    navigation.push(TestingBatchComponent.Screen.LoadingAndroidDevice)
                                }

                                is CheckInConnectAndroidDeviceComponent.Output.DeviceConnected -> {
                                    testWatcherData = testWatcherData.copy(
                                        isConnectConnected = true,
                                        isConnectPairing = false,
                                        isConnectError = false
                                    )
                                }

                                is CheckInConnectAndroidDeviceComponent.Output.DevicePaired -> {
                                    testWatcherData = testWatcherData.copy(
                                        isConnectConnected = false,
                                        isConnectPairing = true,
                                        isConnectError = false
                                    )
                                }
                                else -> {}
                            }
                        }
                    },
                    uuid = screen.uuid,
                    restartState = screen.restartState,
                )
                return component.asContent { CheckInConnectAndroidDeviceContent(component) }
            }
            is TestingBatchComponent.Screen.AddDeviceManually -> {
                // The manual form counts as a testing screen for the flags.
                data = data.copy(
                    isTestingDeviceScreen = true,
                    isAddDeviceManuallyScreenVisible = true
                )
                val component = BatchManualTestFormComponent(
                    context = context,
                    dependencies = object : BatchManualTestFormComponent.Dependencies {
                        override val diagnosticRepository = this@TestingBatchComponentImpl.diagnosticRepository
                        override val output: (BatchManualTestFormComponent.Output) -> Unit =
                            { output ->
                                when (output) {
                                    is BatchManualTestFormComponent.Output.IsTesting -> {
                                        // Starting a test loads the grades and shows their loader;
                                        // stopping clears the loaded grades. The parent is told in
                                        // either case.
                                        data = data.copy(isTesting = output.active)
                                        val state = if (output.active) {
                                            getDeviceGrades()
                                            data.copy(isLoadingGrades = true)
                                        } else {
                                            data.copy(isLoadingGrades = false, grades = null)
                                        }
                                        data = state
                                        this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.IsTesting(output.active))
                                    }
                                    is BatchManualTestFormComponent.Output.UpdateTestData -> {
                                        // Form updates are ignored unless a test is active. The
                                        // row is rebuilt, the detail stored, then validity
                                        // rechecked, in that order because validateManualTest
                                        // reads deviceManualTestDetail.
                                        if (data.isTesting) {
                                            setManualTestData(output.test)
                                            data = data.copy(deviceManualTestDetail = output.test)
                                            validateManualTest()
                                        }
                                    }

                                    is BatchManualTestFormComponent.Output.OnRunImei -> {
                                        // After the status is set, imeiVerified is forced true
                                        // even for answers the status logic left unverified, and
                                        // credits are charged on every run.
                                        getGSMImeiStatus(output.blacklistStatus, output.greylistStatus, output.imeiHistory)
                                        if (!data.imeiVerified) {
                                            data = data.copy(imeiVerified = true)
                                        }
                                        data = data.copy(isImeiChecked = true)
                                        useDiagnosticCredits()
                                    }
                                    is BatchManualTestFormComponent.Output.Cancel -> {
                                        // Cancel hides the form and returns to a fresh
                                        // SelectDevice with true as its second argument.
                                        data = data.copy(
                                            isDeviceDetailsVisible = false,
                                            isAddDeviceManuallyScreenVisible = false
                                        )
                                        navigation.navigate {
                                            listOf(TestingBatchComponent.Screen.SelectDevice("", true))
                                        }
                                    }
                                }
                            }
                    },
                )
                return component.asContent { BatchManualTestFormContent(component) }
            }
            is TestingBatchComponent.Screen.LoadingDevice -> {
                // The iOS review runs in skeleton mode. Its Finish and FinishSkeleton outputs go
                // to the handlers above, and Cancel returns to device selection.
                val component = CheckInReviewIOSComponent(
                    testsRunAsync = data.testsRunAsync,
                    mode = CheckInReviewIOSViewMode.SKELETON,
                    context = context,
                    dependencies = object : CheckInReviewIOSComponent.Dependencies {
                        override val deviceDataRepository = this@TestingBatchComponentImpl.deviceDataRepository
                        override val organizationRepository = this@TestingBatchComponentImpl.organizationRepository
                        override val checkInRepository = null
                        override val output: (CheckInReviewIOSComponent.Output) -> Unit = { output ->
                            when (output) {
                                is CheckInReviewIOSComponent.Output.Finish -> {
                                    onCheckInReviewIOSFinish(output)
                                }
                                is CheckInReviewIOSComponent.Output.FinishSkeleton -> {
                                    onCheckInReviewIOSFinishSkeleton(output)
                                }
                                is CheckInReviewIOSComponent.Output.Cancel -> {
                                    navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice("", true)) }
                                }
                                else -> {}
                            }
                        }
                    },
                    deviceCheckIn = DeviceCheckIn(),
                    stateBase = null,
                )
                component.asContent { CheckInReviewIOSContent(component) }
            }
            is TestingBatchComponent.Screen.LoadingAndroidDevice -> {
                // Android review in skeleton mode. Only Finish and Cancel are handled.
                val component = CheckInReviewAndroidComponent(
                    mode = CheckInReviewAndroidViewMode.SKELETON,
                    context = context,
                    dependencies = object : CheckInReviewAndroidComponent.Dependencies {
                        override val deviceDataRepository = this@TestingBatchComponentImpl.androidDataRepository
                        override val organizationRepository = this@TestingBatchComponentImpl.organizationRepository
                        override val checkInRepository = null
                        override val output: (CheckInReviewAndroidComponent.Output) -> Unit = { output ->
                            when (output) {
                                is CheckInReviewAndroidComponent.Output.Finish -> {
                                    onCheckInReviewAndroidFinish(output)
                                }
                                is CheckInReviewAndroidComponent.Output.Cancel -> {
                                    navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice("", true)) }
                                }
                                else -> {}
                            }
                        }
                    },
                    deviceCheckIn = DeviceCheckIn(),
                    deviceColor = "",
                    stateBase = null,
                )
                component.asContent { CheckInReviewAndroidContent(component) }
            }

            is TestingBatchComponent.Screen.TestDevice -> {
                data = data.copy(
                    isTestCompleted = false,
                    isTestingDeviceScreen = true
                )
                // Builds the iOS test screen with the batch automation flags held at creation
                // time. The component is stored in state so stopDeviceTestJobs and
                // checkDeviceFactoryReset can reach it.
                val component = DeviceTestComponent(
                    isSkeleton = screen.isSkeleton,
                    componentContext = context,
                    dependencies = object : DeviceTestComponent.Dependencies {
                        override val deviceDataRepository =
                            this@TestingBatchComponentImpl.deviceDataRepository
                        override val deviceDataPresentation =
                            this@TestingBatchComponentImpl.deviceDataPresentation
                        override val utilRepository = this@TestingBatchComponentImpl.utilRepository
                        override val output: (DeviceTestComponent.Output) -> Unit = { output ->
                            when (output) {
                                is DeviceTestComponent.Output.Cancel -> {
                                    // Cancel clears the current row, presentations and device, and
                                    // returns to device selection.
                                    data = data.copy(
                                        deviceBatchTest = DeviceBatchTest(),
                                        currentTestBasicInfoPresentation = BasicInfoPresentation(),
                                        currentTestStatusInfoPresentation = DeviceStatusInfoPresentation(),
                                        device = null,
                                        isTesting = false,
                                        isDeviceDetailsVisible = false,
                                        isAddDeviceManuallyScreenVisible = false
                                    )
                                    navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice("", true)) }
                                }

                                is DeviceTestComponent.Output.DeviceOptionsSuccess -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Success(output.title, output.message))
                                }

                                is DeviceTestComponent.Output.DeviceOptionsError -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Error(output.title, output.message))
                                }

                                is DeviceTestComponent.Output.DeviceActivationSuccess -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.DeviceActivationSuccess(output.title, output.message))
                                }

                                is DeviceTestComponent.Output.DeviceActivationError -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.DeviceActivationError(output.title, output.message))
                                }

                                is DeviceTestComponent.Output.TestReadySkeleton -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Success(output.title, output.message))
                                }

                                is DeviceTestComponent.Output.IsTesting -> {
                                    data = data.copy(isTesting = output.active)
                                    // Stopping a test also moves the watcher from testing to
                                    // diagnosis.
                                    val state = if (output.active) {
                                        getDeviceGrades()
                                        data.copy(isLoadingGrades = true)
                                    } else {
                                        testWatcherData = testWatcherData.copy(
                                            isConnectTesting = false,
                                            isConnectDiagnosis = true
                                        )
                                        data.copy(isLoadingGrades = false, grades = null)
                                    }
                                    data = state

                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.IsTesting(output.active))
                                }

                                is DeviceTestComponent.Output.UpdatePasscodeData -> {
                                    // These values are read later when the iOS save request is
                                    // built.
                                    data = data.copy(
                                        passcodeRequiresDeviceLocked = output.passcodeRequiresDeviceLocked,
                                        passcodeUpdated = output.passcodeUpdated,
                                        passcodeNewValue = output.passcodeNewValue
                                    )
                                }

                                is DeviceTestComponent.Output.UpdateTestData -> {
                                    // Updates apply only while testing. The row is rebuilt from
                                    // the incoming data before that data is stored.
                                    if (data.isTesting) {
                                        setAutomaticTestData(output.testData)
                                        data = data.copy(
                                            deviceTestData = output.testData
                                        )
                                    }
                                }

                                is DeviceTestComponent.Output.UpdateExternalDiagnosticData -> {
                                    if (data.isTesting) {
                                        // The screen's skeleton flag chooses which device data the
                                        // refresh reads.
                                        setAutomaticExternalData(
                                            output.externalDiagnosticData,
                                            screen.isSkeleton
                                        )
                                        data = data.copy(externalDiagnosticTestsData = output.externalDiagnosticData)
                                    }
                                }

                                is DeviceTestComponent.Output.UpdateManualTestsData -> {
                                    if (data.isTesting) {
                                        setAutomaticManualData(
                                            output.manualTestsData,
                                            screen.isSkeleton
                                        )
                                        data = data.copy(
                                            manualTestsInfoData = output.manualTestsData
                                        )
                                    }
                                }

                                is DeviceTestComponent.Output.UpdateTestSkeletonData -> {
                                    // Skeleton data goes through the same row builder as full
                                    // data.
                                    if (data.isTesting) {
                                        setAutomaticTestData(output.testSkeletonData)
                                        data = data.copy(
                                            deviceTestSkeletonData = output.testSkeletonData
                                        )
                                    }
                                }

                                is DeviceTestComponent.Output.DeviceDisconnectedWhenTesting -> {
                                    data = data.copy(isTestingError = true)
                                }
                            }
                        }
                    },
                    deviceTest = screen.deviceTest,
                    activateDeviceWhenConnect = data.activateDeviceWhenConnect,
                    factoryResetDeviceAfterDiagnostic = data.factoryResetDeviceAfterDiagnostic
                )
                // Stored after construction so other methods can reach the running component.
                data = data.copy(testComponent = component)

                return component.asContent { DeviceTestContent(component) }
            }
            is TestingBatchComponent.Screen.TestAndroidDevice -> {
                data = data.copy(
                    isTestCompleted = false,
                    isTestingDeviceScreen = true
                )
                // Android test screen with the same pattern, minus the activation setting; its
                // component is stored as androidTestComponent.
                val component = DeviceTestAndroidComponent(
                    isSkeleton = screen.isSkeleton,
                    context = context,
                    dependencies = object : DeviceTestAndroidComponent.Dependencies {
                        override val deviceDataRepository =
                            this@TestingBatchComponentImpl.androidDataRepository
                        override val deviceDataPresentation =
                            this@TestingBatchComponentImpl.androidDataPresentation
                        override val output: (DeviceTestAndroidComponent.Output) -> Unit = { output ->
                            when (output) {
                                is DeviceTestAndroidComponent.Output.DeviceOptionsSuccess -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Success(output.title, output.message))
                                }
                                is DeviceTestAndroidComponent.Output.DeviceOptionsError -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Error(output.title, output.message))
                                }
                                is DeviceTestAndroidComponent.Output.Cancel -> {
                                    data = data.copy(
                                        deviceBatchTest = DeviceBatchTest(),
                                        currentTestBasicInfoPresentation = BasicInfoPresentation(),
                                        currentTestStatusInfoPresentation = DeviceStatusInfoPresentation(),
                                        device = null,
                                        isTesting = false,
                                        isDeviceDetailsVisible = false,
                                        isAddDeviceManuallyScreenVisible = false
                                    )
                                    navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice("", true)) }
                                }
                                is DeviceTestAndroidComponent.Output.TestReadySkeleton -> {
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.Success(output.title, output.message))
                                }
                                is DeviceTestAndroidComponent.Output.IsTesting -> {
                                    data = data.copy(isTesting = output.active)
                                    val state = if (output.active) {
                                        getDeviceGrades()
                                        data.copy(isLoadingGrades = true)
                                    } else {
                                        testWatcherData = testWatcherData.copy(
                                            isConnectTesting = false,
                                            isConnectDiagnosis = true
                                        )
                                        data.copy(isLoadingGrades = false, grades = null)
                                    }
                                    data = state
                                    this@TestingBatchComponentImpl.output(TestingBatchComponent.Output.IsTesting(output.active))
                                }
                                is DeviceTestAndroidComponent.Output.UpdateTestData -> {
                                    if (data.isTesting) {
                                        // As on iOS, the row is rebuilt before the new data is
                                        // stored.
                                        setAutomaticTestAndroidData(output.testData)
                                        data = data.copy(
                                            androidDeviceTestData = output.testData
                                        )
                                    }
                                }

                                is DeviceTestAndroidComponent.Output.UpdateExternalDiagnosticData -> {
                                    if (data.isTesting) {
                                        // The external refresh ignores the skeleton flag, while
                                        // the manual refresh below passes it.
                                        setAutomaticExternalDataAndroid(output.externalDiagnosticData)
                                        data = data.copy(androidExternalDiagnosticTestsData = output.externalDiagnosticData)
                                    }
                                }

                                is DeviceTestAndroidComponent.Output.UpdateManualTestsData -> {
                                    if (data.isTesting) {
                                        setAutomaticManualDataAndroid(
                                            output.manualTestsData,
                                            screen.isSkeleton
                                        )
                                        data = data.copy(
                                            androidManualTestsInfoData = output.manualTestsData
                                        )
                                    }
                                }

                                is DeviceTestAndroidComponent.Output.DeviceDisconnectedWhenTesting -> {
                                    data = data.copy(isTestingError = true)
                                }

                                is DeviceTestAndroidComponent.Output.Warning -> {
                                    // Warnings from the Android test are forwarded unchanged.
                                    this@TestingBatchComponentImpl.output(
                                        TestingBatchComponent.Output.Warning(
                                            output.title,
                                            output.message
                                        )
                                    )
                                }

                                is DeviceTestAndroidComponent.Output.FactoryResetError -> {
                                    this@TestingBatchComponentImpl.output(
                                        TestingBatchComponent.Output.Error(
                                            output.title,
                                            output.message
                                        )
                                    )
                                }

                                is DeviceTestAndroidComponent.Output.FactoryResetSuccess -> {
                                    this@TestingBatchComponentImpl.output(
                                        TestingBatchComponent.Output.Success(
                                            output.title,
                                            output.message
                                        )
                                    )
                                }
                            }
                        }
                    },
                    deviceTestData = screen.deviceTest,
                    factoryResetDeviceAfterDiagnostic = data.factoryResetDeviceAfterDiagnostic
                )
                data = data.copy(androidTestComponent = component)

                return component.asContent { DeviceTestAndroidContent(component) }
            }
        }
    }

// Testing batch component: forwards the component context and dependencies
// to its delegates and renders each child screen with its composable.
    // Resets the testing tab stack to a single empty device selection screen.
    private fun selectDeviceScreenList(
        list: List<TestingBatchComponent.Screen>,
    ) = listOf(
        TestingBatchComponent.Screen.SelectDevice("")
    )

    /**
     * Draws the iOS connection child from its component's model.
     */
    @Composable
    private fun connectIosChild(
        component: CheckInConnectIOSDeviceComponent,
        it: CheckInConnectIOSDeviceComponent,
    ) {
        CheckInConnectIOSDeviceComposable(
            component = component.model
        )
    }

    /**
     * Draws the Android connection child by calling the composable on its model.
     */
    @Composable
    private fun connectAndroidChild(
        component: CheckInConnectAndroidDeviceComponent,
        it: CheckInConnectAndroidDeviceComponent,
    ) {
        component.model.CheckInConnectAndroidDeviceComposable()
    }

    /**
     * Draws the manual test form by calling the composable on its model.
     */
    @Composable
    private fun manualTestFormChild(
        component: BatchManualTestFormComponent,
        it: BatchManualTestFormComponent,
    ) {
        component.model.BatchManualTestFormComposable()
    }

    /**
     * Draws the iOS review child from its component's model.
     */
    @Composable
    private fun reviewIosChild(
        component: CheckInReviewIOSComponent,
        it: CheckInReviewIOSComponent,
    ) {
        CheckInReviewIOSComposable(
            component = component.model
        )
    }

    /**
     * Draws the Android review child from its component's model.
     */
    @Composable
    private fun reviewAndroidChild(
        component: CheckInReviewAndroidComponent,
        it: CheckInReviewAndroidComponent,
    ) {
        CheckInReviewAndroidComposable(
            component = component.model
        )
    }

    /**
     * Draws the iOS device test child from its component's model.
     */
    @Composable
    private fun deviceTestChild(
        component: DeviceTestComponent,
        it: DeviceTestComponent,
    ) {
        DeviceTestComposable(
            component = component.model
        )
    }

    /**
     * Draws the Android device test child from its component's model.
     */
    @Composable
    private fun deviceTestAndroidChild(
        component: DeviceTestAndroidComponent,
        it: DeviceTestAndroidComponent,
    ) {
        DeviceTestAndroidComposable(
            component = component.model
        )
    }
}
