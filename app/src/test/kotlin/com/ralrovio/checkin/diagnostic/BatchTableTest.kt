package com.ralrovio.checkin.diagnostic

import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.base.uiControls.getDateFilter
import com.ralrovio.checkin.diagnostic.table.DiagnosticTableComponent
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResult
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchStatusRequest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking

/** The batch table: paging, search, status and date filters kept for the next visit (issue: Phone testing and diagnostics). */
class BatchTableTest {
    private val signedIn = StandInBackend.signedInStore(gates = """{"active":true,"credits":5}""")

    private fun status(name: String) = runBlocking {
        (signedIn.deps.diagnosticRepository.createBatchStatus(CreateBatchStatusRequest(signedIn.store.id, name, name.hashCode())) as BatchStatusResult.Success).batchStatus
    }

    private fun DiagnosticTableComponent.Model.rows(done: (List<String>) -> Boolean) =
        awaitValue({ state.value.takeIf { !it.loading }?.deviceBatches?.map { it.poNumber }.orEmpty() }) { done(it) }

    @Test
    fun pagesSearchesAndFiltersKeptForTheNextVisit() {
        val received = status("Received")
        val sold = status("Sold")
        val all = (0..10).map { signedIn.seedBatch("PO-%02d".format(it), received.id).poNumber } + signedIn.seedBatch("SOLD-1", sold.id).poNumber
        val table = DiagnosticFlow(signedIn).table()
        table.rows { it.size == 10 }
        assertEquals(12, table.state.value.totalRows)
        onUi { table.onFetchMoreItems() }
        table.rows { it.sorted() == all.sorted() }

        onUi { table.onSearchBatch("sold-1") }
        table.rows { it == listOf("SOLD-1") }
        onUi { table.onSearchBatch("") }
        table.rows { it.size == 10 }
        onUi { table.onStatusFilter(listOf("Sold")) }
        table.rows { it == listOf("SOLD-1") }

        val again = DiagnosticFlow(signedIn).table()
        assertEquals(listOf("Sold"), again.state.value.statusState)
        again.rows { it == listOf("SOLD-1") }
        onUi { again.onDateFilter(SearchFilters.YESTERDAY.getDateFilter()) }
        again.rows { it.isEmpty() }

        val third = DiagnosticFlow(signedIn).table()
        assertEquals(SearchFilters.YESTERDAY, third.state.value.dateFilter.id)
        third.rows { it.isEmpty() }
        onUi { third.onClearFilter() }
        // Clearing reloads once per filter, so the second page may already be in.
        third.rows { it.size >= 10 }
        onUi { third.onFetchMoreItems() }
        third.rows { it.size == 12 }
    }
}
