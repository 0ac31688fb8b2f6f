package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import com.adcentral.localization.MR
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.router.stack.navigate
import com.ralrovio.checkin.base.formatLong
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.diagnostic.table.getSummaryDeviceGrading
import com.ralrovio.checkin.diagnostic.table.getSummaryDeviceIssues
import com.ralrovio.checkin.diagnostic.table.getSummaryDeviceModel
import com.ralrovio.checkin.diagnostic.table.getSummaryDeviceTesting
import com.ralrovio.checkin.presentation.device.DiagnosticReportPresentation
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.qrCodes.QrCodes
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.SearchItem
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticCreditsCurrency
import com.ralrovio.checkin.server.model.vendor.Vendor
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.iosdevicetester.TestResponse
import com.ralrovio.printers.Printers
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * The testing screen's model: observable values of [component] and the handlers the UI calls.
 * Every device test still passes the component's credit check (allowTest) before it starts.
 */
internal class TestingBatchModel(
    private val component: TestingBatchComponentImpl,
    private val batchId: String,
    private val user: User,
    state: DiagnosticComponent.State,
) : TestingBatchComponent.Model {
    private val stateBase = state
    private var data by component::data

    override val state = component.state
    override val qrCodeState = component.qrCodeState
    override val child = component.router
    override val testWatcherState = component.testWatcherState

    private fun launch(block: suspend () -> Unit) {
        component.resumePauseLaunch { block() }
    }

    // Paged lists start again from the first page with the current query and filters.
    private fun reloadBatchTests() {
        data = data.copy(deviceBatchTests = listOf(), batchTestsOffset = 0, allowFetchMoreData = true, isSearching = true)
        component.fetchBatchTestsData(batchId)
    }

    override fun onExit() = component.output(TestingBatchComponent.Output.Exit)

    override fun onTestClick(index: Int, id: Int, skipValidation: Boolean) {
        // While a device is under test the row change waits for the user's confirmation.
        if (!skipValidation && data.isTesting) return setChangeRow(true, index, id)
        val test = data.deviceBatchTests.firstOrNull { it.id == id } ?: return
        when (val result = test.results) {
            is TestResponse.RunTestResponse -> component.onSetAutomaticTestData(result)
            is TestResponse.ManualTestResponse -> component.onSetManualTestData(result)
            is TestResponse.RunTestAndroidResponse -> component.onSetAutomaticTestAndroidData(result)
            null -> {}
        }
        data = data.copy(
            currentRowIndex = index, currentRowId = id, waitingChangeRow = false,
            testComment = test.comments, imeiStatus = test.imeiStatus, imeiHistory = test.imeiHistory
        )
    }

    override fun setDiagnosticTab(diagnosticTab: DiagnosticTab) {
        data = data.copy(diagnosticTab = diagnosticTab)
    }

    override fun changeDiagnosticTab(diagnosticTab: DiagnosticTab) {
        if (data.isTesting) {
            data = data.copy(waitingChangeTab = diagnosticTab)
            return
        }
        when (diagnosticTab) {
            DiagnosticTab.TESTING_MODE -> component.setTestingTab()
            DiagnosticTab.TESTING_REPORT -> component.setReportTab()
            DiagnosticTab.SUMMARY -> {
                data = data.copy(loadingSummaryTab = true)
                component.setSummaryTab()
            }
            DiagnosticTab.BATCH_INFORMATION -> {
                setDiagnosticTab(diagnosticTab)
                component.onBatchInformation()
            }
        }
    }

    override fun onSaveTest() {
        if (data.savingTest || !data.canSaveTest()) return
        val request = when {
            data.isAddDeviceManuallyScreenVisible -> component.getCreateDeviceManualTestRequest()
            data.isAndroid -> component.getCreateAndroidAutomaticTestRequest()
            else -> component.getCreateDeviceAutomaticTestRequest()
        }
        data = data.copy(savingTest = true)
        launch { component.onSaveTest(request, this) }
    }

    override fun onAddDeviceManually() = launch { component.runOnAddDeviceManually() }

    override fun onGoToAndroid() {
        data = data.copy(isAndroid = true)
        component.navigation.navigate { listOf(TestingBatchComponent.Screen.ConnectAndroidDevice(data.uuid)) }
    }

    override fun onGoToIos() {
        data = data.copy(isAndroid = false)
        component.navigation.navigate { listOf(TestingBatchComponent.Screen.ConnectDevice(data.uuid)) }
    }

    override fun onFetchMoreItems() {
        if (data.allowFetchMoreData) component.fetchBatchTestsData(batchId)
    }

    override fun onTestCancel() {
        component.stopDeviceTestJobs()
        data = data.copy(isTesting = false, savingTest = false)
        component.output(TestingBatchComponent.Output.IsTesting(false))
        component.navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice(data.uuid)) }
    }

    override fun setChangeRow(waitingChangeRow: Boolean, selectedIndex: Int, selectedId: Int) {
        data = data.copy(waitingChangeRow = waitingChangeRow, selectedIndex = selectedIndex, selectedId = selectedId)
    }

    override fun onConfirmLimitReached() {
        data = data.copy(showLimitReachedAlert = false)
        component.setTestingTab(skipPurchasedNumber = true)
    }

    override fun onCancelLimitReached() {
        data = data.copy(showLimitReachedAlert = false)
    }

    override fun onDatePurchaseValidation(value: ErrorStatus) {
        data = data.copy(datePurchaseIsValid = value)
    }

    override fun onDateArrivalValidation(value: ErrorStatus) {
        data = data.copy(dateArrivalIsValid = value)
    }

    override fun onBatchUpdate(deviceBatch: DeviceBatch) {
        data = data.copy(batchInformation = deviceBatch, batchInformationEdited = true)
        // The create form's rule (onValidBatch: a purchase date, a PO number, devices), and dates in order.
        data = data.copy(enableUpdateInfo = component.onValidBatch() && component.validBatchDates(deviceBatch))
    }

    // With the vendor form open the vendor is saved first, then the batch information.
    override fun onUpdateBatchInfo() {
        if (data.showVendorForm) component.updateVendor() else launch { component.updateBatchInfo(Ref.BooleanRef()) }
    }

    override fun onCancelVendor() {
        data = data.copy(showVendorForm = false, vendors = emptyList(), vendor = data.batchVendor)
    }

    // Opening the form edits the batch's vendor.
    override fun setVendorFormState(enable: Boolean) {
        data = data.copy(showVendorForm = enable, vendor = if (enable) data.batchVendor else data.vendor)
    }

    override fun onChangeVendor() {
        data = data.copy(vendorId = 0, vendors = emptyList(), vendor = Vendor(storeId = data.storeId), showVendorForm = true)
    }

    override fun onVendorValueChange(value: String) = launch { component.vendorValueChange(value, stateBase) }

    override fun setSelectVendor(id: Int) = component.setBatchVendor(id)

    override fun onSelectVendor(item: SearchItem) = launch { component.selectVendor(item.id, item, data.vendorId) }

    override fun onEmailError(value: ErrorStatus) {
        data = data.copy(emailIsValid = value)
        data = data.copy(enableSaveVendor = component.onValidVendor())
    }

    override fun onPhoneError(value: ErrorStatus) {
        data = data.copy(phoneIsValid = value)
        data = data.copy(enableSaveVendor = component.onValidVendor())
    }

    override fun onVendorUpdate(item: Vendor) {
        data = data.copy(vendor = item)
        data = data.copy(enableSaveVendor = component.onValidVendor())
    }

    override fun onGradeSelect(grade: DeviceGrade) {
        data = data.copy(deviceGrade = grade, showGrades = false)
        component.validateManualTest()
        // A graded device is done with its on-device manual tests (speaker, screen, touch).
        if (data.isTesting && data.uuid.isNotBlank()) launch {
            if (data.isAndroid) OnGradeSelectAndroidJob(component, data.uuid).run()
            else OnGradeSelectDeviceJob(component, data.uuid).run()
        }
    }

    override fun fetchGrade(isNext: Boolean) {
        val page = if (isNext) data.gradePagination + 1 else (data.gradePagination - 1).coerceAtLeast(1)
        data = data.copy(gradePagination = page, showGrades = true)
        component.getDeviceGrades()
    }

    override fun onGetInfoForCSV(batchesToExport: List<DeviceBatchTest>) = component.createBatchesCsv(batchesToExport)

    override fun onExportCSV(pathToSave: String) {
        File(Resources.temp + "/Batches.csv").copyTo(File(pathToSave), overwrite = true)
    }

    override fun onCloseModal() {
        data = data.copy(showModalRepeated = false, deviceDuplicated = false, isSerialNumberRejected = false, isImeiRejected = false)
    }

    // A saved test's id prints that device's own report (made first); a batch id, the batch's.
    override fun onPrintReport(batchTestId: String) {
        val test = data.deviceBatchTests.firstOrNull { it.id.toString() == batchTestId }
        if (test != null) launch {
            component.createReport(report(data.batch, listOf(test), batchTestId))
            Printers.printReportDialog("${Resources.temp}/Diagnostic-Report-$batchTestId.pdf")
        } else Printers.printReportDialog("${Resources.temp}/Diagnostic-Report-$batchTestId.pdf")
    }

    override suspend fun onGetInfoForPdf(batch: DeviceBatch) {
        val result = component.diagnosticRepository.findBatchTestsById(batch.id)
        component.createReport(report(batch, (result as? DeviceBatchTestsResult.Success)?.deviceBatchTests.orEmpty(), batch.id))
    }

    // The printed report of a batch's [tests] (all of them, or one device's): their summary groups.
    private fun report(batch: DeviceBatch, tests: List<DeviceBatchTest>, id: String): DiagnosticReportPresentation {
        val testing = tests.getSummaryDeviceTesting()
        val issues = tests.getSummaryDeviceIssues()
        val qrPath = "${Resources.temp}/report-qr.png"
        QrCodes.createReportQR(qrPath, batch.id, 70, 70)
        return DiagnosticReportPresentation(
            id = id, date = batch.created.formatLong(), company = stateBase.store.name,
            vendorName = batch.vendorName, poNumber = batch.poNumber, tracking = batch.trackingNumber, qrCode = qrPath,
            devices = tests.getSummaryDeviceModel(), grades = tests.getSummaryDeviceGrading(), totalDevices = tests.size,
            totalAutomaticTested = testing[0].amount, totalManualTested = testing[1].amount,
            totalWithIssues = issues[0].amount, totalWithoutIssues = issues[1].amount,
        )
    }

    override fun onCloseChangeFeatureModal() {
        data = data.copy(showChangeFeatureAlert = false)
    }

    // A hand-entered device's label is filed under its batch's id (createManualLabel), a phone's under its test's.
    override fun onPrintLabel(batchTestId: String) {
        val test = data.deviceBatchTests.firstOrNull { it.id.toString() == batchTestId }
        component.printLabel(if (test?.results is TestResponse.ManualTestResponse) test.batchId else batchTestId)
    }

    override suspend fun onGetInfoForLabelPdf(batchTest: DeviceBatchTest): Boolean = component.getInfoForLabel(batchTest)

    override fun onClearFilter() {
        data = data.copy(query = "", lockStatusState = listOf(), gradingFilterState = listOf(), deviceModelFilterState = listOf(), issueFilter = "")
        reloadBatchTests()
    }

    override fun onSearchBatchTests(query: String) {
        data = data.copy(query = query)
        reloadBatchTests()
    }

    override fun onDeviceModelFilter(values: List<String>) {
        data = data.copy(deviceModelFilterState = values)
        reloadBatchTests()
    }

    override fun onLockStatusFilter(values: List<String>) {
        data = data.copy(lockStatusState = values)
        reloadBatchTests()
    }

    override fun onDeviceGradeFilter(values: List<String>) {
        data = data.copy(gradingFilterState = values)
        reloadBatchTests()
    }

    override fun onIssueFilter(value: String) {
        data = data.copy(issueFilter = value)
        reloadBatchTests()
    }

    override fun setTestComment(value: String) {
        data = data.copy(testComment = value)
    }

    override fun onStopDeviceTestJobs() = component.stopDeviceTestJobs()

    override fun setSearchBarFocusState(value: FocusState) {
        data = data.copy(searchBarFocusState = value)
    }

    override fun setSearchBarFocusRequester(value: FocusRequester?) {
        data = data.copy(searchBarFocusRequester = value)
    }

    override fun sendWarning(title: String, message: String) =
        component.output(TestingBatchComponent.Output.Warning(title, message))

    override fun onCreditsClick(open: Boolean) {
        data = data.copy(showCreditsModal = open)
    }

    // Credits are only requested here (the server grants them); nothing is added locally. The
    // success modal shows once the request went through, a failure is reported.
    override fun onRequestCredits() {
        if (component.areCreditsValid()) {
            data = data.copy(showCreditsModal = false, showNotEnoughCreditsModal = false)
            launch {
                if (OnRequestCreditsJob(component, user).run()) data = data.copy(showSucceedSubmit = true)
                else component.output(TestingBatchComponent.Output.Error(MR.strings.unexpected_error.localized(), MR.strings.notifications_unexpected_error_occurred.localized()))
            }
        } else {
            data = data.copy(validCredits = false)
        }
    }

    override fun onCloseCreditsModal() {
        data = data.copy(
            showCreditsModal = false, showSucceedSubmit = false, diagnosticCredits = "", validCredits = true,
            allowSubmitCredits = false, totalCreditsValue = "USD 0.00",
            creditValue = DiagnosticCreditsCurrency.getCurrencyValue(DiagnosticCreditsCurrency.USD),
            diagnosticCreditsCurrency = DiagnosticCreditsCurrency.USD,
        )
    }

    override fun onCreditsChange(value: String) {
        val currency = DiagnosticCreditsCurrency.getCurrencyName(data.diagnosticCreditsCurrency)
        val credits = value.toIntOrNull()
        data = if (credits != null) {
            val total = (credits * data.creditValue * 100.0).roundToInt() / 100.0
            data.copy(diagnosticCredits = value, validCredits = true, allowSubmitCredits = true, totalCreditsValue = "$currency $total")
        } else {
            data.copy(diagnosticCredits = "", allowSubmitCredits = false, totalCreditsValue = "$currency 0.00")
        }
    }

    override fun onCloseNotEnoughCredits() {
        data = data.copy(showNotEnoughCreditsModal = false)
    }

    override suspend fun setShowManualTest(deviceId: String) = component.setShowManualTest(deviceId)

    // The manual form opens only through the credit check, like onAddDeviceManually.
    override fun onSwitchTestingMode() {
        data = data.copy(isManualTest = !data.isManualTest)
        if (data.isManualTest) onAddDeviceManually()
        else component.navigation.navigate { listOf(TestingBatchComponent.Screen.SelectDevice(data.uuid)) }
    }

    override fun onSaveDeviceAutomationsSettings(deviceAutomations: DeviceAutomations) {
        component.saveDeviceAutomationsForBatch(deviceAutomations)
    }

    override fun onBack() {
        if (data.isTesting) onTestCancel() else onExit()
    }
}

// A device entered by hand needs its form filled and a grade (isValidTest); a phone needs a grade.
internal fun TestingBatchComponent.State.canSaveTest() = if (isAddDeviceManuallyScreenVisible) isValidTest else deviceGrade != null
