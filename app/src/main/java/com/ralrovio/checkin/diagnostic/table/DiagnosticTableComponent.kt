/*
 * Defines the contract of the diagnostic batch table component and a factory for it. The UI
 * observes State through Model.state and sends user input through the Events methods that Model
 * inherits. The component answers by publishing new State and by passing Output cases to the
 * Dependencies output callback. One State value holds the table columns, loaded batches, search
 * and date filters, paging counters, device grades, the credits form, and the drivers and Wi-Fi
 * flags; its dateFilter starts equal to dateSelectedState. Callers get the component only through
 * the factory function at the end.
 */
package com.ralrovio.checkin.diagnostic.table

import androidx.compose.ui.unit.dp
import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.TableAlign
import com.ralrovio.checkin.model.TableColumn
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticCreditsCurrency
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.diagnostic.DiagnosticComponent

/**
 * Nests every type the component exchanges, so outside code names them as
 * DiagnosticTableComponent.State, DiagnosticTableComponent.Output and so on.
 */
public interface DiagnosticTableComponent {
    /**
     * This is the only member, so everything the UI reads or triggers goes through this one Model.
     */
    public val model: Model

    /**
     * Each case is a message handed to the Dependencies.output callback.
     */
    public sealed class Output {
        /**
         * Success, Error and Wait carry the same title and message strings, so only the case type
         * tells a receiver which kind of message it got.
         */
        public class Success(val title: String, val message: String) : Output()
        public class Error(val title: String, val message: String) : Output()
        public class Wait(val title: String, val message: String) : Output()
        /**
         * All three flags are nullable Booleans, so a receiver can see true, false or null for
         * each and must decide how to treat null.
         */
        public class OpenBatch(
            val batchId: String,
            val activateWhenConnect: Boolean?,
            val factoryResetAfterDiagnostic: Boolean?,
            val printAfterDiagnostic: Boolean?
        ) : Output()
        /**
         * These cases have no fields, so data object gives them value equality and a readable
         * toString. The class cases above compare by identity, so two equal-looking instances are
         * not equal.
         */
        public data object AddDiagnostic : Output()
        /**
         * This case carries one flag, so it is a class rather than an object, and each message
         * needs a new instance.
         */
        public class InstallDrivers(val driversInstalled: Boolean) : Output()
        public data object OpenAndroidDataErasure : Output()
    }

    /**
     * Defaults are evaluated on each construction that omits them, so the default date range ends
     * at the clock reading taken when that State was built, not at one shared instant.
     */
    public data class State(
        val loading: Boolean = true,
        val columns: List<TableColumn> = listOf(
            TableColumn(
                MR.strings.diagnostic_table_column_po_number.localized(),
                150.dp
            ),
            TableColumn(
                MR.strings.diagnostic_table_column_vendor_name.localized(),
                150.dp
            ),
            TableColumn(
                MR.strings.diagnostic_table_column_tested.localized(),
                120.dp,
                TableAlign.CENTER
            ),
            TableColumn(
                MR.strings.diagnostic_table_column_ad_coins_used.localized(),
                130.dp,
                TableAlign.CENTER
            ),
            TableColumn(
                MR.strings.diagnostic_table_column_date.localized(),
                230.dp
            ),
            TableColumn(
                MR.strings.diagnostic_table_column_status.localized(),
                220.dp
            )
        ),
        val deviceBatches: List<DeviceBatch> = listOf(),
        val statusState: List<String> = listOf(),
        val statuses: List<BatchStatus> = listOf(),
        val query: String = "",
        val dateSelectedState: DateFilter = DateFilter(
            SearchFilters.ALL_TIME,
            Instant.parse("2020-01-01T00:00:00Z"),
            Clock.System.now()
        ),
        val dateFilter: DateFilter = dateSelectedState,
        val batchesLimit: Int = 10,
        val batchesOffset: Int = 0,
        val allowFetchMoreData: Boolean = true,
        val totalRows: Int = 0,
        val deviceGrades: List<DeviceGrade> = listOf(),
        val updatingDeviceGradeId: Int = 0,
        var lastDeviceGradeId: Int = 0,
        val isDateRange: Boolean = false,
        val fromDate: Instant? = null,
        val toDate: Instant? = null,
        val fromDateValid: ErrorStatus = ErrorStatus.NONE,
        val toDateValid: ErrorStatus = ErrorStatus.NONE,
        val errorMessage: String = "",
        val isSavingGrade: Boolean = false,
        val deletingGradeId: Int = 0,
        val store: Store? = null,
        val showCreditsModal: Boolean = false,
        val actualDiagnosticCredits: Int = 0,
        val diagnosticCredits: String = "",
        val creditValue: Double = DiagnosticCreditsCurrency.getCurrencyValue(
            DiagnosticCreditsCurrency.USD
        ),
        val validCredits: Boolean = true,
        val totalCreditsValue: String = "USD 0.00",
        val allowSubmitCredits: Boolean = false,
        val diagnosticCreditsCurrency: DiagnosticCreditsCurrency = DiagnosticCreditsCurrency.USD,
        val showSucceedSubmit: Boolean = false,
        val deviceBatchTests: List<DeviceBatchTest> = listOf(),
        val showDriversNotInstalled: Boolean = false,
        val allDeviceAutomations: List<DeviceAutomations> = listOf(),
        val deviceAutomationsForBatch: DeviceAutomations = DeviceAutomations(),
        val showFactoryResetResult: Boolean = false,
        val wifiSettingsEnabled: Boolean = true,
        val wifiSsid: String = "",
        val wifiPassword: String = "",
        val wifiSettingsExist: Boolean = false,
        val showInputWifiAlert: Boolean = false,
        val wrongWifiSsidOrWifiPassword: Boolean = false,
        // Filter and request progress kept by the table's actions.
        val clearFilter: Boolean = false,
        val filterViewChanged: Boolean = false,
        val tableDataFiltered: List<DeviceBatch> = listOf(),
        val loadedItems: Int = 0,
        val requestingCredits: Boolean = false,
        val unsavedDeviceGrade: Int = 0,
    )

    /**
     * None of these methods takes a callback. Apart from the value onInstallDrivers returns, the
     * interface gives them no way to answer the caller except through Model.state and the output
     * callback.
     */
    public interface Events {
        public fun onOpenBatch(batchId: String)
        public fun onAddDiagnostic()
        public fun onAddDeviceGrade()
        // Grades are addressed by Int id, the same type as State's updatingDeviceGradeId and
        // deletingGradeId, which default to 0.
        public fun onSaveDeviceGrade(id: Int, description: String)
        public fun onDeleteDeviceGrade(id: Int)
        public fun setUpdatingDeviceGrade(id: Int)
        public fun updateContentDeviceGrade(id: Int, description: String)
        public fun onFetchMoreItems()
        public fun onDateFilter(dateFilter: DateFilter)
        // The date may be null, and isFrom says which end of a range it belongs to, matching
        // State's two nullable fields fromDate and toDate.
        public fun onDateChange(date: Instant?, isFrom: Boolean)
        public fun onClearFilter()
        // Receives the whole batch, not just its id, together with the full target status.
        public fun onChangeStatus(deviceBatch: DeviceBatch, newStatus: BatchStatus)
        public fun onUpdateStatus(batchStatus: BatchStatus)
        public fun onDeleteStatus(id: Int)
        public fun onCreateStatus()
        public fun onSearchBatch(query: String)
        // Takes a batch test id as a String, while grade and status ids elsewhere in this
        // interface are Int.
        public fun onPrintLabel(batchTestId: String)
        // The values are strings, the same element type as State.statusState.
        public fun onStatusFilter(values: List<String>)
        public fun onCreditsClick(open: Boolean)
        public fun onRequestCredits()
        public fun onCloseCreditsModal()
        // The raw text is passed through as typed; State keeps it as the String diagnosticCredits
        // beside a separate validCredits flag.
        public fun onCreditsChange(value: String)
        // Takes the batches to print as a list, so the caller chooses which ones, and the list may
        // be empty.
        public fun onPrintDiagnosticInfo(batches: List<DeviceBatch>)
        // These two must be called from a coroutine. onInstallDrivers hands a Boolean back to its
        // caller, while every other event returns nothing.
        public suspend fun onInstallDrivers(): Boolean
        // It suspends but returns Unit, so a caller only learns that it has finished.
        public suspend fun onSkipInstallDrivers()
        public fun onOpenAndroidDataErasure()
        public fun onHideFactoryResetResult()
        public fun onShowWifiSettings()
        // The save flag travels with the two strings, so each call states on its own whether the
        // credentials are to be saved.
        public fun onSetWifi(ssid: String, password: String, save: Boolean)
        public fun onContinueWithoutWifi()
    }

    /**
     * Model pairs the event handlers with an observable State, so the UI reads from the Value and
     * sends input back through the same object.
     */
    public interface Model : Events {
        /**
         * Decompose's Value is read-only to its observers, so the UI can watch State here but
         * cannot replace it.
         */
        public val state: Value<State>
    }

    /**
     * The component's collaborators, including the output callback, come in through this interface
     * rather than being created by the component.
     */
    public interface Dependencies {
        /**
         * This is a plain function type, so any lambda can serve as the receiver, including one
         * that branches on the sealed Output cases with when.
         */
        public val output: (Output) -> Unit
        public val deviceDataPresentation: DeviceDataPresentation
        public val deviceDataRepository: DeviceDataRepository
        public val diagnosticRepository: DiagnosticRepository
        public val organizationRepository: OrganizationRepository
        public val utilRepository: UtilRepository
    }
}

/**
 * Exposes only the interface type and hides the implementation. showFactoryResetResult defaults to
 * false.
 */
fun DiagnosticTableComponent(
    context: ComponentContext,
    dependencies: DiagnosticTableComponent.Dependencies,
    stateBase: DiagnosticComponent.State,
    user: User,
    showFactoryResetResult: Boolean = false,
): DiagnosticTableComponent = DiagnosticTableComponentImpl(
    context = context,
    dependencies = dependencies,
    stateBase = stateBase,
    user = user,
    showFactoryResetResult = showFactoryResetResult
)
