/*
 * Keeps a store's customer list in one state flow: a search clears the list and loads the first
 * page, and later pages are appended while fewer customers are loaded than the server total.
 * One-off notifications go out through a separate shared flow. CSV import runs in steps.
 * onImportFile parses the rows and flags e-mails the repository already knows. The user may then
 * remove rows or cancel. onImport inserts the valid rows in chunks and restarts the search.
 */
package com.ralrovio.checkin.customer

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.importCsv
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.server.model.customer.CustomerItemCsv
import com.ralrovio.checkin.server.model.customer.CustomersResult
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

/**
 * The store's customers, searched and loaded a page at a time, and the CSV import of new ones.
 */
class CustomersListScreenModel(
    store: Store,
    private val customerRepository: CustomerRepository
) : StateScreenModel<CustomersListScreenModel.State>(State(store)) {

    data class State(
        val store: Store,
        val query: String = "",
        val customers: List<Customer> = emptyList(),
        val totalCustomers: Int = 0,
        val loading: Boolean = false,
        /** Rows read from an import file, shown for review until imported or cancelled. */
        val csvRows: List<CustomerItemCsv> = emptyList(),
        val importing: Boolean = false,
    ) {
        /**
         * totalCustomers starts at 0, so this is false until a page arrives; with 50 of 120 loaded
         * it is true.
         */
        val allowFetchMore: Boolean get() = customers.size < totalCustomers
        val importEnabled: Boolean get() = !importing && csvRows.any { it.itemValid }
    }

    sealed interface Events {
        data class Notification(val title: String, val message: String, val type: NotificationType) : Events
    }

    /**
     * No replay is kept, so a notification emitted while nothing collects is lost.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()
    val eventsFlow = eventsMutableFlow.asSharedFlow()

    private var fetchJob: Job? = null

    /** Starts the list over for [query] (also used to refresh it). */
    fun onSearch(query: String) {
        // Cancelling first keeps a page still loading for the old query from being appended to the
        // new, emptied list.
        fetchJob?.cancel()
        mutableState.update { it.copy(query = query, customers = emptyList(), totalCustomers = 0) }
        fetchJob = launchDefault(screenModelScope) { fetchPage() }
    }

    fun onFetchMore() {
        val state = state.value
        // fetchPage uses the loaded count as the offset, so two overlapping fetches would request
        // the same page and append it twice.
        if (state.loading || fetchJob?.isActive == true || !state.allowFetchMore) return
        fetchJob = launchDefault(screenModelScope) { fetchPage() }
    }

    private suspend fun fetchPage() {
        // The offset comes from this snapshot: with 50 customers loaded, the next request starts
        // at 50.
        val current = state.value
        mutableState.update { it.copy(loading = true) }
        when (val result = customerRepository.search(current.store.id, current.query, current.customers.size)) {
            is CustomersResult.Success -> mutableState.update {
                // Appends to the latest list, not to the snapshot taken before the request.
                it.copy(loading = false, customers = it.customers + result.customers, totalCustomers = result.totalCustomers)
            }
            is CustomersResult.Error -> {
                mutableState.update { it.copy(loading = false) }
                notify(MR.strings.unexpected_error.localized(), result.data?.message ?: "", NotificationType.ERROR)
            }
        }
    }

    /** Reads the chosen CSV file and checks its rows (e-mails already in the store count as errors). */
    fun onImportFile(path: String) {
        launchDefault(screenModelScope) {
            val rows = importCsv(path)?.let { parseCustomersCsv(it) }
            if (rows.isNullOrEmpty()) {
                notify(MR.strings.data_import_error.localized(), MR.strings.cant_import_data.localized(), NotificationType.ERROR)
                return@launchDefault
            }
            val storeId = state.value.store.id
            // E-mails are lowercased, blanks dropped and each address checked once; a check that
            // throws or returns null counts as not existing.
            val existing = rows.map { it.emailAddress.lowercase() }
                .filter { it.isNotEmpty() }
                .distinct()
                .filter { runCatching { customerRepository.existsCustomerEmail(storeId, it) }.getOrNull() != null }
                .toSet()
            mutableState.update { it.copy(csvRows = rows.markDuplicatedEmails(existing)) }
        }
    }

    fun onRemoveCsvRow(rowId: Int) = mutableState.update { state -> state.copy(csvRows = state.csvRows.filterNot { it.rowId == rowId }) }

    fun onCancelImport() = mutableState.update { it.copy(csvRows = emptyList()) }

    /** Inserts the valid rows, 500 at a time; rows with errors are left out. */
    fun onImport() {
        // The coroutine works on this snapshot, so changes to the rows after this call are not
        // seen.
        val state = state.value
        if (!state.importEnabled) return
        // Set before launching so that importEnabled turns false at once and a second call returns
        // early.
        mutableState.update { it.copy(importing = true) }
        launchDefault(screenModelScope) {
            val validRows = state.csvRows.filter { it.itemValid }
            val customers = validRows.map { it.toCustomer(state.store.id) }
            var insertedCount = 0
            // all stops at the first failing chunk: with 1200 rows, chunks are 500, 500 and 200,
            // and if the second fails, insertedCount is 500 and the third is never sent.
            val inserted = customers.chunked(500).all { chunk ->
                customerRepository.customersBulkInsert(chunk, state.store.id).also { ok -> if (ok) insertedCount += chunk.size }
            }
            // Customers map validRows in order, so the first insertedCount valid rows are exactly
            // those inserted; only they leave the review list.
            val insertedRowIds = validRows.take(insertedCount).map { it.rowId }.toSet()
            mutableState.update { it.copy(importing = false, csvRows = if (inserted) emptyList() else it.csvRows.filterNot { row -> row.rowId in insertedRowIds }) }
            if (inserted) {
                notify(MR.strings.import_successful_yes.localized(), MR.strings.import_completed.localized(), NotificationType.SUCCESS)
                // Reloads from the first page with whatever query is current now.
                onSearch(this@CustomersListScreenModel.state.value.query)
            } else {
                notify(MR.strings.data_import_error.localized(), MR.strings.cant_import_data.localized(), NotificationType.ERROR)
            }
        }
    }

    private suspend fun notify(title: String, message: String, type: NotificationType) =
        eventsMutableFlow.emit(Events.Notification(title, message, type))
}
