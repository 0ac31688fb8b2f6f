/*
 * Keeps the diagnostic table screen's state in one observable value and changes it by assigning
 * copies. On creation it reads Wi-Fi settings and device automations from utilRepository and
 * records the factory reset flag. It then launches loadTable with the base state and builds the
 * model around this component. Batch and credit fetches run through resumePauseLaunch and either
 * write results back into the state or emit an error output. The summary helpers are pure
 * groupings over a list of batch tests, and report creation writes and prints PDF files.
 */
package com.ralrovio.checkin.diagnostic.table

import androidx.compose.ui.graphics.Color
import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.model.StatusColors
import com.ralrovio.checkin.model.WifiSettings
import com.ralrovio.checkin.model.diagnostic.DeviceGroupSummary
import com.ralrovio.checkin.model.diagnostic.DeviceModelSummary
import com.ralrovio.checkin.presentation.device.DiagnosticReportPresentation
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchesResult
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import com.ralrovio.installerassets.InstallerAssets
import com.ralrovio.iosdevicetester.TestResponse
import com.ralrovio.pdf.Pdf
import com.ralrovio.printers.Printers
import com.ralrovio.checkin.diagnostic.verifiedId

internal class DiagnosticTableComponentImpl(
    context: ComponentContext,
    dependencies: DiagnosticTableComponent.Dependencies,
    stateBase: DiagnosticComponent.State,
    user: User,
    showFactoryResetResult: Boolean = false,
) : DiagnosticTableComponent,
    ComponentContext by context,
    DiagnosticTableComponent.Dependencies by dependencies {

    /**
     * This holds the only copy of the screen state. Every method updates it by assigning a
     * modified copy through data, so observers see each change as a new value.
     */
    internal val state = MutableValue(DiagnosticTableComponent.State())
    override val model: DiagnosticTableComponent.Model

    /**
     * Reads and writes pass straight through to state.value, so a read followed by a copy and an
     * assignment is how each method replaces the whole state.
     */
    internal var data: DiagnosticTableComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    init {
        // A failure while reading Wi-Fi settings is printed and swallowed, so the component is
        // still built with the default Wi-Fi fields.
        try {
            refreshWifiSettings()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        data = data.copy(
            showFactoryResetResult = showFactoryResetResult,
        )
        refreshDeviceAutomations()

        resumePauseLaunch { loadTable(stateBase) }

        // The model is assigned last, so it receives a component whose state already holds the
        // Wi-Fi settings, the factory reset flag and the automations.
        model = DiagnosticTableComponentModel(this, stateBase, user)
    }

    internal fun fetchBatchesData(storeId: Int) {
        resumePauseLaunch {
            val statusFilterList = mutableSetOf<String>()

            // An empty statusState means no status is selected, so every known status name is
            // sent. For example, statuses A, B and C with no selection send {A, B, C}, while a
            // selection of {B} sends only B.
            if (data.statusState.isEmpty()) {
                data.statuses.forEach {
                    statusFilterList.add(it.name)
                }
            } else {
                statusFilterList.addAll(data.statusState)
            }

            when (
                val res = diagnosticRepository.getBatches(
                    query = data.query,
                    date = data.dateFilter,
                    statuses = statusFilterList,
                    storeId = storeId,
                    limit = data.batchesLimit,
                    offset = data.batchesOffset,
                )
            ) {
                is DeviceBatchesResult.Success -> {
                    if (res.deviceBatches.isNotEmpty()) {
                        // If every returned batch is already in the list, the page is dropped and
                        // the offset does not move. For example, offset 20 plus a new page of 10
                        // gives offset 30. A page found again allows paging (a filter may have
                        // ended the previous list).
                        if (!data.deviceBatches.containsAll(res.deviceBatches)) {
                            data = data.copy(
                                loading = false,
                                allowFetchMoreData = true,
                                deviceBatches = data.deviceBatches + res.deviceBatches,
                                batchesOffset = data.batchesOffset + res.deviceBatches.size,
                                totalRows = res.totalRows,
                            )
                        }
                    } else {
                        // An empty page marks the end of the data. Loading stops and
                        // allowFetchMoreData turns false, so no further pages are requested.
                        data = data.copy(loading = false, allowFetchMoreData = false)
                    }
                }

                is DeviceBatchesResult.Error -> {
                    // On error the state is left as it was, including loading and the offset. The
                    // server message, or an empty message, is sent as output.
                    output(
                        DiagnosticTableComponent.Output.Error(
                            title = MR.strings.unexpected_error.localized(),
                            message = res.data?.message.orEmpty(),
                        ),
                    )
                }
            }
        }
    }

    /**
     * Collects the StatusColors entries whose Color matches no existing status colour, picks one
     * at random and returns that Color's hashCode. If every entry is already used, the list is
     * empty and random() throws NoSuchElementException.
     */
    internal fun chooseStatusColor(): Int {
        val availableColors = mutableListOf<Color>()

        StatusColors.entries.forEach {
            if (data.statuses.none { status -> it.value == Color(status.color) }) {
                availableColors.add(it.value)
            }
        }

        return availableColors.random().hashCode()
    }

    internal fun getDiagnosticCredits() {
        resumePauseLaunch {
            // If the store, its verifiedId() or its organizationId is null, the coroutine returns
            // before any request and the state stays unchanged.
            when (
                val result = organizationRepository.findDiagnosticCredits(
                    storeId = data.store?.verifiedId() ?: return@resumePauseLaunch,
                    organizationId = data.store?.organizationId ?: return@resumePauseLaunch,
                )
            ) {
                is DiagnosticCreditsResponse.Success -> {
                    data = data.copy(actualDiagnosticCredits = result.diagnosticCredits)
                }
                is DiagnosticCreditsResponse.Error -> {
                    output(
                        DiagnosticTableComponent.Output.Error(
                            MR.strings.unexpected_error.localized(),
                            result.data?.message ?: "",
                        ),
                    )
                }
            }
        }
    }

    // Credits must be a non-zero multiple of 50.
    internal fun areCreditsValid(): Boolean {
        // For example, "100" gives true, while "75" and "0" give false. "-50" gives true because
        // its remainder is 0. Text that is not a number, such as "abc", gives null and so false.
        val creditsInt = data.diagnosticCredits.toIntOrNull()
        return if (creditsInt != null) creditsInt % 50 == 0 && creditsInt != 0 else false
    }

    internal fun getSummaryDeviceModel(deviceBatchTests: List<DeviceBatchTest>): List<DeviceModelSummary> {
        // groupBy keeps the order in which models first appear. The manufacturer comes from the
        // first test in each group. For example, three tests of model X give DeviceModelSummary(X,
        // first test's manufacturer, 3).
        val batchDevicesModel = deviceBatchTests.groupBy { it.deviceModel }
        return batchDevicesModel.map { entry ->
            DeviceModelSummary(entry.key, entry.value.first().deviceManufacturer, entry.value.size)
        }
    }

    internal fun getSummaryDeviceGrading(deviceBatchTests: List<DeviceBatchTest>): List<DeviceGroupSummary> {
        // Produces one entry per distinct grading value, holding the number of tests with that
        // grading, in first-seen order.
        val batchDevicesGrading = deviceBatchTests.groupBy { it.deviceGrading }
        return batchDevicesGrading.map { entry ->
            DeviceGroupSummary(entry.key, entry.value.size)
        }
    }

    internal fun getSummaryDeviceTesting(deviceBatchTests: List<DeviceBatchTest>): List<DeviceGroupSummary> {
        // A test counts as automatic only when its results is a RunTestResponse. Every other test
        // counts as manual, so the two counts always sum to the list size. For example, 5 tests
        // with 3 RunTestResponse results give 3 automatic and 2 manual.
        val batchDevicesAutomaticTesting =
            deviceBatchTests.count { it.results is TestResponse.RunTestResponse }
        val batchDevicesManualTesting = deviceBatchTests.size - batchDevicesAutomaticTesting

        return listOf(
            DeviceGroupSummary(MR.strings.diagnostic_testing_automatic.localized(), batchDevicesAutomaticTesting),
            DeviceGroupSummary(MR.strings.diagnostic_testing_manual.localized(), batchDevicesManualTesting),
        )
    }

    internal fun getSummaryDeviceIssues(deviceBatchTests: List<DeviceBatchTest>): List<DeviceGroupSummary> {
        // A null deviceHasIssues counts as no issues. For example, 4 tests marked true, false,
        // null and true give 2 with issues and 2 without.
        val batchDevicesIssue = deviceBatchTests.count { it.deviceHasIssues ?: false }
        val batchDevicesNoIssues = deviceBatchTests.size - batchDevicesIssue

        return listOf(
            DeviceGroupSummary(MR.strings.diagnostic_testing_issues.localized(), batchDevicesIssue),
            DeviceGroupSummary(MR.strings.diagnostic_testing_no_issues.localized(), batchDevicesNoIssues),
        )
    }

    internal fun createDiagnosticReport(reportInfo: List<DiagnosticReportPresentation>) {
        // Every report writes to this same temp path. Each iteration therefore overwrites the
        // previous file before opening its own print dialog, one dialog per report.
        val pdfPath = "${Resources.temp}/Diagnostic-Report.pdf"

        reportInfo.forEach {
            Pdf.createDiagnosticReportPDF(
                Resources.path,
                pdfPath,
                it,
            )
            Printers.printReportDialog(pdfPath)
        }
    }

    internal suspend fun checkDrivers() {
        // The flag is the inverse of driversInstalled(), so the notice shows only when the drivers
        // are reported missing.
        data = data.copy(showDriversNotInstalled = !InstallerAssets.driversInstalled())
    }

    private fun refreshDeviceAutomations() {
        // Read once during init; nothing else in this class calls it again.
        val allDeviceAutomations = utilRepository.getDeviceSettings()

        data = data.copy(allDeviceAutomations = allDeviceAutomations)
    }

    internal fun refreshWifiSettings(){
        val wifiSettings = utilRepository.getWifiSettings()

        // State is updated only when both the ssid and the password are non-empty. Otherwise the
        // earlier values, including wifiSettingsExist, are kept as they were.
        if (!wifiSettings.ssid.isNullOrEmpty() && !wifiSettings.password.isNullOrEmpty()){
            data = data.copy(wifiSsid = wifiSettings.ssid ?: "", wifiPassword =  wifiSettings.password ?: "", wifiSettingsExist = true)
        }
    }

    internal fun showInputWifiAlert(){
        data = data.copy(showInputWifiAlert = true)
    }

    internal fun hideInputWifiAlert(){
        data = data.copy(showInputWifiAlert = false)
    }

    internal fun setWifi(ssid: String, password: String){
        // Saving comes first and the state is then re-read from the repository. An empty ssid or
        // password is still saved but leaves the displayed settings unchanged.
        saveWifiSettings(ssid, password)
        refreshWifiSettings()
    }

    private fun saveWifiSettings(ssid: String, password: String){
        utilRepository.setWifiSettings(WifiSettings(ssid, password))
    }
}
