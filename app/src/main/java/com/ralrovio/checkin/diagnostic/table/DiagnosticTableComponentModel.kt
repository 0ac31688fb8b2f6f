/*
 * Turns user actions on the diagnostic table screen into updates of the component's shared data,
 * outputs to the parent, or work launched through component.resumePauseLaunch. Handlers that
 * change screen state replace component.data with an updated copy, so later steps in the same
 * method read the earlier copies. Search, filter and clear handlers reset the paging fields before
 * calling fetchBatchesData with the store's verified id. Date input is checked against today's
 * local date and then against from/to order before a date-range filter is applied. The credits
 * dialog keeps its total text in step with the entered count.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.client.model.core.User
import com.adcentral.localization.MR
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.isValidPath
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticCreditsCurrency
import com.ralrovio.installerassets.InstallerAssets
import com.ralrovio.printers.Printers

import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import com.ralrovio.checkin.diagnostic.verifiedId

/**
 * Holds the component it drives, the base diagnostic state whose store supplies the id for batch
 * fetches and which is handed to several actions, and the user passed on when requesting credits.
 */
internal class DiagnosticTableComponentModel(
    private val component: DiagnosticTableComponentImpl,
    private val stateBase: DiagnosticComponent.State,
    private val user: User
) : DiagnosticTableComponent.Model{

    /**
     * Exposes the component's own state value, so the view observes whatever the component
     * publishes.
     */
    override val state: Value<DiagnosticTableComponent.State> = component.state

    override fun onAddDiagnostic() {
        component.output(DiagnosticTableComponent.Output.AddDiagnostic)
    }

    override fun onOpenBatch(batchId: String) {

        // Looks up the automation settings recorded for this batch; with no match, all three flags
        // are sent as null rather than false.
        val deviceAutomation = component.data.allDeviceAutomations.firstOrNull { it.batchId == batchId }
        component.output(
            DiagnosticTableComponent.Output.OpenBatch(
                batchId,
                deviceAutomation?.activateWhenConnect,
                deviceAutomation?.factoryResetAfterDiagnostic,
                deviceAutomation?.printAfterDiagnostic
            )
        )
    }

    override fun onAddDeviceGrade() {
        component.resumePauseLaunch {
            component.addDeviceGrade(stateBase)
        }
    }

    override fun onSaveDeviceGrade(id: Int, description: String) {
        // A save for a grade whose delete is pending is dropped. Otherwise isSavingGrade is set
        // before launching, and this model is passed along to saveDeviceGrade.
        if(component.data.deletingGradeId != id) {
            component.data = component.data.copy(isSavingGrade = true)
            component.resumePauseLaunch {
                component.saveDeviceGrade(description, id, this@DiagnosticTableComponentModel)
            }
        }
    }

    override fun onDeleteDeviceGrade(id: Int) {
        // The delete marker is set before launching, so a save for the same id is ignored while
        // the delete is pending; so is a second delete (the grade's emptied field leaving focus as it goes).
        if (component.data.deletingGradeId == id) return
        component.data = component.data.copy(deletingGradeId = id)
        component.resumePauseLaunch {
            OnDeleteDeviceGradeAction(component, id)()
        }
    }

    /**
     * Records which grade is being edited; no method here clears it again.
     */
    override fun setUpdatingDeviceGrade(id: Int) {
        component.data = component.data.copy(updatingDeviceGradeId = id)
    }

    /**
     * Rebuilds the grade list and replaces only the entry with the matching id by a new
     * DeviceGrade that keeps its id and storeId. An unknown id leaves the content unchanged. This
     * is a local edit and launches no request.
     */
    override fun updateContentDeviceGrade(id: Int, description: String) {
        val grades = mutableListOf<DeviceGrade>()
        component.data.deviceGrades.forEach {
            if(it.id == id) {
                grades.add(DeviceGrade(it.id, it.storeId, description))
            } else {
                grades.add(it)
            }
        }
        component.data = component.data.copy(deviceGrades = grades)
    }

    override fun onFetchMoreItems() {
        // Paging requests are ignored once allowFetchMoreData is false.
        if(component.data.allowFetchMoreData)
            component.fetchBatchesData(stateBase.store.verifiedId())
    }

    override fun onDateFilter(dateFilter: DateFilter) {
        component.resumePauseLaunch {
            OnDateFilterAction(component, stateBase, dateFilter)()
        }
    }

    override fun onStatusFilter(values: List<String>) {
        component.resumePauseLaunch {
            StatusFilterUpdate(component, stateBase, values)()
        }
    }

    /**
     * Called on each change to either date field; isFrom selects which side is updated.
     */
    override fun onDateChange(date: Instant?, isFrom: Boolean) {
        // The edited side's validity and the shared message are reset first, so an earlier failure
        // doesn't linger when the value is replaced or cleared with null.
        component.data = if(isFrom)
            component.data.copy(fromDate = date, fromDateValid = ErrorStatus.NONE, errorMessage = "")
        else
            component.data.copy(toDate = date, toDateValid = ErrorStatus.NONE, errorMessage = "")

        val tz = TimeZone.currentSystemDefault()
        val now = Clock.System.now().toLocalDateTime(tz)
        val fromDate = component.data.fromDate?.toLocalDateTime(tz)
        val toDate = component.data.toDate?.toLocalDateTime(tz)

        // A date after today's local date fails. For example, if today is the 10th and the
        // from-date is the 11th, the result is FAIL with the invalid-date message.
        if(fromDate != null) {
            component.data = component.data.copy(
                fromDateValid = if (fromDate.date > now.date) ErrorStatus.FAIL else ErrorStatus.SUCCESS,
                errorMessage = if (fromDate.date > now.date) "* Invalid date. Please try again." else "",
            )
        }
        // When the to-date passes, it keeps whatever message the from-date check set, so a failing
        // from-date's message survives.
        if(toDate != null) {
            component.data = component.data.copy(
                toDateValid = if (toDate.date > now.date) ErrorStatus.FAIL else ErrorStatus.SUCCESS,
                errorMessage = if (toDate.date > now.date) "* Invalid date. Please try again." else component.data.errorMessage
            )
        }

        // With both sides valid, a reversed range marks both as failed, which also blocks the
        // filter below. For example, a range from the 5th to the 3rd fails this way.
        if(component.data.fromDateValid == ErrorStatus.SUCCESS && component.data.toDateValid == ErrorStatus.SUCCESS && fromDate != null && toDate != null) {
            if (toDate.date < fromDate.date) {
                component.data  = component.data.copy(
                    fromDateValid = ErrorStatus.FAIL,
                    toDateValid = ErrorStatus.FAIL,
                    errorMessage = "* Date range doesn't exist. ",
                )
            }
        }

        // The filter is only applied once both dates are set
        if(component.data.fromDateValid == ErrorStatus.SUCCESS && component.data.toDateValid == ErrorStatus.SUCCESS && fromDate != null && toDate != null) {
            // The upper bound is the last millisecond of the to-date (23:59:59.999 local).
            val toDateEndOfDay = toDate?.date?.atStartOfDayIn(tz)?.plus(1.toDuration(DurationUnit.DAYS) - 1.toDuration(DurationUnit.MILLISECONDS))
            // The lower bound is the start of the from-date in the system time zone, and the
            // filter is launched through onDateFilter.
            onDateFilter(DateFilter(SearchFilters.DATE_RANGE, fromDate!!.date.atStartOfDayIn(tz), toDateEndOfDay!!))
        }
    }

    override fun onClearFilter() {
        // Clearing replaces the date filter with ALL_TIME, running from a fixed start up to now,
        // and empties statuses, rows and paging counters.
        val firstDate: Instant = Instant.parse("2020-01-01T00:00:00Z")
        val date = DateFilter(SearchFilters.ALL_TIME, firstDate, Clock.System.now())
        component.data = component.data.copy(
            dateFilter = date,
            dateSelectedState = date,
            clearFilter = true,
            statusState = emptyList(),
            tableDataFiltered = ArrayList(),
            batchesOffset = 0,
            loadedItems = 0,
            isDateRange = false,
            fromDate = null,
            toDate = null
        )
        // The date and status filters are re-run with the cleared values, then batches are fetched
        // again for the store.
        onDateFilter(date)
        onStatusFilter(emptyList())
        component.fetchBatchesData(stateBase.store.verifiedId())
    }

    override fun onChangeStatus(deviceBatch: DeviceBatch, newStatus: BatchStatus) {
        component.resumePauseLaunch {
            component.changeStatus(newStatus, deviceBatch)
        }
    }

    override fun onUpdateStatus(batchStatus: BatchStatus) {
        component.resumePauseLaunch {
            UpdateStatusAction(component, batchStatus)()
        }
    }

    override fun onDeleteStatus(id: Int) {
        component.resumePauseLaunch {
            OnDeleteStatusAction(component, id)()
        }
    }

    override fun onCreateStatus() {
        component.resumePauseLaunch {
            OnCreateStatusAction(component, stateBase)()
        }
    }

    override fun onSearchBatch(query: String) {
        // A new query resets paging and the rows the same way, so results from the previous query are
        // not mixed in.
        component.data = component.data.copy(deviceBatches = listOf(), tableDataFiltered = ArrayList(), batchesOffset = 0, clearFilter = true, loadedItems = 0, query = query)
        component.fetchBatchesData(stateBase.store.verifiedId())
    }

    override fun onPrintLabel(batchTestId: String) {

        // The label is looked up as a PDF in the temp folder, named by batchTestId. If the path is
        // not valid, nothing is printed and no output is sent.
        val path = "${Resources.temp}/Diagnostic-Label-${batchTestId}.pdf"
        if(isValidPath(path)) {
            // The label is printed directly, with a success output, only when exactly one label
            // printer exists and the default one is available. Otherwise the user picks a printer
            // in a dialog, and no success output is sent from here.
            if(Printers.labelPrinters.size == 1 && Printers.isDefaultLabelPrinterAvailable()) {
                Printers.printLabel(path)
                component.output(DiagnosticTableComponent.Output.Success(MR.strings.printing_successful.localized(), MR.strings.file_printed.localized()))
            } else {
                Printers.printLabelDialog(path)
            }
        }
    }

    override fun onCreditsClick(open: Boolean) {
        component.data = component.data.copy(showCreditsModal = open)
    }

    override fun onRequestCredits() {
        // Valid credits close the modal and set requestingCredits before the request is launched.
        // Invalid ones only set validCredits to false and leave the modal as it is.
        if(component.areCreditsValid()) {
            component.data = component.data.copy(
                showCreditsModal = false,
                requestingCredits = true
            )
            component.resumePauseLaunch {
                component.requestCredits(user)
            }
        } else {
            component.data = component.data.copy(
                validCredits = false
            )
        }
    }

    override fun onCloseCreditsModal() {
        // Resets every credits field to its default, with USD as the currency and its rate as
        // creditValue, so a reopened modal starts empty.
        component.data = component.data.copy(
            showCreditsModal = false,
            diagnosticCredits = "",
            creditValue = DiagnosticCreditsCurrency.getCurrencyValue(DiagnosticCreditsCurrency.USD),
            diagnosticCreditsCurrency = DiagnosticCreditsCurrency.USD,
            totalCreditsValue = "USD 0.00",
            validCredits = true,
            allowSubmitCredits = false,
            requestingCredits = false)
    }

    override fun onCreditsChange(value: String) {
        // Only whole numbers count, and overflowing input makes toIntOrNull return null, so it is
        // treated as invalid. The count times creditValue is rounded to cents; for example, 3
        // credits at 0.5 give 1.5, shown after the currency name. Non-numeric or empty input
        // clears the field and disables submit but leaves validCredits unchanged.
        val total = if(value.toIntOrNull() != null && value.isNotEmpty()) {
            val t = value.toInt() * component.data.creditValue
            val totalRound = ((t * 100.0).roundToInt() / 100.0)
            component.data.copy(diagnosticCredits = value, validCredits = true, allowSubmitCredits = true, totalCreditsValue = "${DiagnosticCreditsCurrency.getCurrencyName(component.data.diagnosticCreditsCurrency)} ${totalRound}")
        } else {
            component.data.copy(diagnosticCredits = "", allowSubmitCredits = false, totalCreditsValue = "${DiagnosticCreditsCurrency.getCurrencyName(component.data.diagnosticCreditsCurrency)} 0.00")
        }
        component.data = total
    }

    override fun onPrintDiagnosticInfo(batches: List<DeviceBatch>) {
        // A wait output is sent first, so the view shows progress while the launched work prepares
        // the report.
        component.output(DiagnosticTableComponent.Output.Wait(
            MR.strings.preparing_report_print.localized(),
            MR.strings.report_preparing.localized()
        ))
        component.resumePauseLaunch {
            component.printDiagnosticInfo(batches, stateBase)
        }
    }

    override suspend fun onInstallDrivers(): Boolean {
        // Hides the drivers prompt, then installs each of the two components only where it is
        // missing. It reports and returns a fresh driversInstalled check rather than the result of
        // the install calls.
        component.data = component.data.copy(showDriversNotInstalled = false)
        if(!InstallerAssets.bonjourInstalled()) InstallerAssets.installBonjour()
        if(!InstallerAssets.appleMobileDeviceSupportInstalled()) InstallerAssets.installAppleMobileDeviceSupport()
        val installed = InstallerAssets.driversInstalled()
        component.output(DiagnosticTableComponent.Output.InstallDrivers(installed))
        return installed
    }

    override suspend fun onSkipInstallDrivers() {
        component.data = component.data.copy(showDriversNotInstalled = false)
    }

    override fun onOpenAndroidDataErasure() {
        component.output(DiagnosticTableComponent.Output.OpenAndroidDataErasure)
    }

    override fun onHideFactoryResetResult() {
        component.data = component.data.copy(showFactoryResetResult = false)
    }

    override fun onShowWifiSettings() {
        // The Wi-Fi settings are refreshed, then the input alert is shown.
        component.refreshWifiSettings()
        component.showInputWifiAlert()
    }

    override fun onSetWifi(ssid: String, password: String, save: Boolean) {
        // Saving passes the values to setWifi. Without saving, they are kept in data only when
        // both are non-blank. The alert is hidden in either case.
        if(save) {
            component.setWifi(ssid, password)
        } else {
            if (ssid.isNotBlank() && password.isNotBlank()) {
                component.data = component.data.copy(wifiSsid = ssid, wifiPassword = password)
            }
        }
        component.hideInputWifiAlert()
    }

    override fun onContinueWithoutWifi() {
        component.hideInputWifiAlert()
    }
}
