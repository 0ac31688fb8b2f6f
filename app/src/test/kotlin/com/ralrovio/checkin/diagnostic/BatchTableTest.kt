/*
 * Checks the diagnostic batch table: paging, PO search, status and date filters, and printing the
 * report of ticked rows. The rows helper waits out loading and reduces the table to its PO
 * numbers. Filters outlive a visit, so each new DiagnosticFlow for the same store starts with the
 * filters the previous one left. Some tests draw the table into a scene, click nodes found by text
 * or bounds, and sample pixels to check what is drawn.
 */
package com.ralrovio.checkin.diagnostic

import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.base.uiControls.getDateFilter
import com.ralrovio.checkin.diagnostic.table.DiagnosticTableComponent
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResult
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusesResult
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchStatusRequest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import com.adcentral.localization.MR
import com.ralrovio.checkin.await
import com.ralrovio.checkin.click
import com.ralrovio.checkin.text
import java.nio.file.Files
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import java.time.LocalTime
import java.time.ZoneOffset
import kotlin.time.Duration.Companion.days

/** The batch table: paging, search, status and date filters kept for the next visit. */
class BatchTableTest {
    /**
     * The gates mark the store active with 5 credits; every test opens the table from this store.
     */
    private val signedIn = StandInBackend.signedInStore(gates = """{"active":true,"credits":5}""")

    /**
     * Creates a store batch status with the given name and passes the name's hashCode as its third
     * argument; a result other than Success fails the test at the cast.
     */
    private fun status(name: String) = runBlocking {
        (signedIn.deps.diagnosticRepository.createBatchStatus(CreateBatchStatusRequest(signedIn.store.id, name, name.hashCode())) as BatchStatusResult.Success).batchStatus
    }

    /**
     * While the table is loading this yields an empty list, so each predicate is only met by a
     * finished load.
     */
    private fun DiagnosticTableComponent.Model.rows(done: (List<String>) -> Boolean) =
        awaitValue({ state.value.takeIf { !it.loading }?.deviceBatches?.map { it.poNumber }.orEmpty() }) { done(it) }

    @Test
    fun pagesSearchesAndFiltersKeptForTheNextVisit() {
        val received = runBlocking { (signedIn.deps.diagnosticRepository.getBatchStatuses(signedIn.store.id) as BatchStatusesResult.Success).batchStatuses }
            .first { it.name == "Received" } // a store starts with it
        val sold = status("Sold")
        // PO-00 to PO-10 (11 batches, zero-padded by %02d) as Received plus SOLD-1 as Sold: 12
        // batches in all.
        val all = (0..10).map { signedIn.seedBatch("PO-%02d".format(it), received.id).poNumber } + signedIn.seedBatch("SOLD-1", sold.id).poNumber
        val table = DiagnosticFlow(signedIn).table()
        // The first page shows 10 of the 12, while totalRows already reports all 12.
        table.rows { it.size == 10 }
        assertEquals(12, table.state.value.totalRows)
        onUi { table.onFetchMoreItems() }
        table.rows { it.sorted() == all.sorted() }

        // The lower-case query still finds SOLD-1.
        onUi { table.onSearchBatch("sold-1") }
        table.rows { it == listOf("SOLD-1") }
        // An empty query brings back the unfiltered first page of 10.
        onUi { table.onSearchBatch("") }
        table.rows { it.size == 10 }
        onUi { table.onStatusFilter(listOf("Sold")) }
        table.rows { it == listOf("SOLD-1") }

        val again = DiagnosticFlow(signedIn).table()
        // A fresh flow reads the status filter left by the last one.
        assertEquals(listOf("Sold"), again.state.value.statusState)
        again.rows { it == listOf("SOLD-1") }
        // Every batch was made today, so a filter for yesterday leaves none.
        onUi { again.onDateFilter(SearchFilters.YESTERDAY.getDateFilter()) }
        again.rows { it.isEmpty() }

        val third = DiagnosticFlow(signedIn).table()
        // The date filter is kept as well, by its id.
        assertEquals(SearchFilters.YESTERDAY, third.state.value.dateFilter.id)
        third.rows { it.isEmpty() }
        onUi { third.onClearFilter() }
        // Clearing reloads once per filter, so the second page may already be in.
        third.rows { it.size >= 10 }
        onUi { third.onFetchMoreItems() }
        third.rows { it.size == 12 }
    }

    @Test
    fun aDateRangeEndingYesterdayLeavesOutTodaysBatches() {
        val zone = java.util.TimeZone.getDefault()
        // A zone where it is about noon now, so today's batch is made well before the evening.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).hour)))
        try {
            signedIn.seedBatch("PO-TODAY")
            val table = DiagnosticFlow(signedIn).table()
            table.rows { it == listOf("PO-TODAY") }
            val yesterday = Clock.System.now() - 1.days
            // The same instant, one day back, is passed with true and then with false; the filter
            // then reports DATE_RANGE.
            onUi { table.onDateChange(yesterday, true); table.onDateChange(yesterday, false) }
            awaitValue({ table.state.value.dateFilter.id }) { it == SearchFilters.DATE_RANGE }
            table.rows { it.isEmpty() }
        } finally {
            java.util.TimeZone.setDefault(zone)
        }
    }

    @Test
    fun theTableDrawsItsFiltersFitsItsCellsAndPrintsTheTickedBatchesReport() {
        val printer = Files.createTempDirectory("printer").toFile().also { System.setProperty("checkin.printer.dir", it.path) }
        listOf("PO-A", "PO-B").forEach { signedIn.seedBatch(it) }
        val table = DiagnosticFlow(signedIn).table()
        table.rows { it.size == 2 }
        val scene = table.scene()
        // No seeded batch has the Done status, so the table empties until the reset control is
        // clicked.
        onUi { table.onStatusFilter(listOf("Done")) }
        table.rows { it.isEmpty() }
        scene.click(MR.strings.diagnostic_table_table_reset.localized())
        table.rows { it.size == 2 }
        // The row is found by its merged text, which starts with the PO number and a comma.
        val poB = scene.await { it.text.startsWith("PO-B, ") }.boundsInRoot // its row
        // The status picker, the row's last cell, is drawn inside the table (1210 wide, 50 padding).
        assertTrue(scene.await { it.text.startsWith("Received") }.boundsInRoot.right <= 1160)
        // The tick is the unlabelled node ending within 60 of PO-B's left edge and spanning PO-B's
        // vertical centre.
        scene.click { it.text.isEmpty() && it.boundsInRoot.right <= poB.left + 60 && poB.center.y in it.boundsInRoot.top..it.boundsInRoot.bottom } // its tick
        scene.click("Print")
        val report = awaitValue({ printer.listFiles().orEmpty().filter { it.name.endsWith("-report.pdf") } }) { it.isNotEmpty() }.single()
        val text = Loader.loadPDF(report).use { PDFTextStripper().getText(it) }
        assertContains(text, "Po Number: PO-B")
        // Only the ticked batch goes into the report.
        assertFalse("PO-A" in text)
        onUi { scene.close() }
    }

    @Test
    fun theStatusFilterNamesTheChosenStatusesAndTellsTickedFromUnticked() {
        val table = DiagnosticFlow(signedIn).table()
        val scene = table.scene()
        // Each text and control on its own (a plain text has no node of its own in the merged tree), as last drawn.
        fun nodes() = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = false) }
        onUi { table.onStatusFilter(listOf("Testing", "Done")) }
        // Each poll renders a frame first, so the nodes match what the toolbar shows now.
        val summary = awaitValue({ onUi { scene.render(System.nanoTime()); nodes().lastOrNull { it.text == "Testing, Done" } } }) { it != null }!!.boundsInWindow // the toolbar names the chosen statuses
        // The clickable node whose bounds hold the summary's centre is the one whose OnClick opens
        // the list.
        onUi { nodes().last { SemanticsActions.OnClick in it.config && it.boundsInWindow.contains(summary.center) }.config[SemanticsActions.OnClick].action!!.invoke() } // and opens their list
        // The list fades in: wait for a frame where its ticked (Done) and unticked (Received) marks are drawn apart.
        awaitValue({
            onUi {
                val pixels = scene.render(System.nanoTime()).toComposeImageBitmap().toPixelMap()
                // For each label, the mark is the clickable node ending left of it on the same
                // row, and the pixel at the mark's centre is sampled; a missing node gives null.
                listOf("Done", "Received").map { status ->
                    nodes().lastOrNull { it.text == status }?.boundsInWindow?.let { label ->
                        nodes().lastOrNull { SemanticsActions.OnClick in it.config && it.boundsInWindow.right <= label.left && it.boundsInWindow.center.y in label.top..label.bottom }
                    }?.boundsInWindow?.center?.let { pixels[it.x.toInt(), it.y.toInt()] }
                }
            }
        }) { (ticked, unticked) ->
            ticked != null && unticked != null &&
                listOf(ticked.red - unticked.red, ticked.green - unticked.green, ticked.blue - unticked.blue).sumOf { Math.abs(it.toDouble()) } > 0.5
        }
        onUi { scene.close() }
    }

    @Test
    fun aRowTickedAfterTheTablesDataChangedPrintsItsReport() {
        val printer = Files.createTempDirectory("printer").toFile().also { System.setProperty("checkin.printer.dir", it.path) }
        listOf("PO-A", "PO-B").forEach { signedIn.seedBatch(it) }
        val table = DiagnosticFlow(signedIn).table()
        table.rows { it.size == 2 }
        val scene = table.scene()
        scene.await { it.text.startsWith("PO-A, ") }
        // Testing is taken from the statuses the table loaded.
        val testing = table.state.value.statuses.first { it.name == "Testing" }
        // Changes PO-A's status so that the rows are redrawn before any row is ticked.
        onUi { table.onChangeStatus(table.state.value.deviceBatches.first { it.poNumber == "PO-A" }, testing) }
        scene.await { it.text.startsWith("Testing") } // PO-A's status picker: the rows are drawn from the changed data
        val poB = scene.await { it.text.startsWith("PO-B, ") }.boundsInRoot
        // The same tick lookup as above, made after the redraw.
        scene.click { it.text.isEmpty() && it.boundsInRoot.right <= poB.left + 60 && poB.center.y in it.boundsInRoot.top..it.boundsInRoot.bottom } // its tick
        scene.click("Print")
        val report = awaitValue({ printer.listFiles().orEmpty().filter { it.name.endsWith("-report.pdf") } }) { it.isNotEmpty() }.single()
        assertContains(Loader.loadPDF(report).use { PDFTextStripper().getText(it) }, "Po Number: PO-B")
        onUi { scene.close() }
    }
}
