/*
 * Checks two outputs of a diagnostic batch: the CSV of its tested devices and the PDF report
 * printed from the batch table. Each test seeds a batch and its tests straight through the
 * signed-in store's diagnostic repository. It drives the component models inside onUi, then reads
 * back what was written to disk. Export needs an order: the CSV data is fetched and its Success
 * output awaited before onExportCSV writes the file.
 */
package com.ralrovio.checkin.diagnostic

import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.useAppResources
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.diagnostic.DiagnosticComponent.Screen
import com.ralrovio.checkin.diagnostic.testing.TestingBatchComponent
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.NewBatchTest
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.TestResponse
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

/** A batch's tested devices exported to CSV and its report printed. */
class BatchReportsTest {
    private val signedIn = StandInBackend.signedInStore(gates = """{"active":true,"credits":5}""")
    /**
     * One temp folder per instance of the class; printed PDFs are looked for here.
     */
    private val printer = Files.createTempDirectory("printer").toFile()

    init {
        useAppResources()
        // Set before any flow is built, so every print of these tests lands in the temp folder.
        System.setProperty("checkin.printer.dir", printer.path)
    }

    /** Set-up: a saved test of [batch], as the testing screen sends it. */
    private fun seedTest(batch: DeviceBatch, imei: String, hasIssues: Boolean, results: TestResponse, grade: String = "A") = runBlocking {
        // Every seeded test is the same Apple iPhone 11; only the IMEI, the issues flag, the grade
        // and the results vary. The results type decides whether the report counts the test as
        // automatic or manual.
        signedIn.deps.diagnosticRepository.createDeviceBatchTest(CreateBatchTestRequest(NewBatchTest(batch.id, imei, "SMARTPHONE", "Apple", "iPhone 11", hasIssues, grade, "Unlocked", "", "3", "CLEAN", listOf(), results)))
    }

    /**
     * Results carrying only the IMEI in iOS basic info, enough for the test to count as automatic.
     */
    private fun automatic(imei: String) = TestResponse.RunTestResponse(basicInfo = DeviceBasicInfo.IOS(imei = imei))

    @Test
    fun exportsTheTestedDevicesToCsv() {
        val batch = signedIn.seedBatch("PO-CSV")
        seedTest(batch, "356789012340001", false, automatic("356789012340001"))
        val flow = DiagnosticFlow(signedIn)
        val table = flow.table()
        onUi { table.onOpenBatch(batch.id) }
        flow.awaitScreen<Screen.Testing>()
        val testing = flow.child<TestingBatchComponent>().model
        // Waits until the testing screen has loaded the seeded test, so the CSV is asked for with
        // a non-empty list.
        val tests = awaitValue({ testing.state.value.deviceBatchTests }) { it.isNotEmpty() }
        onUi { testing.changeDiagnosticTab(DiagnosticTab.TESTING_REPORT); testing.onGetInfoForCSV(tests) }
        // The Success output marks the CSV data as ready; exporting before it could write an
        // incomplete file.
        flow.awaitOutput<DiagnosticComponent.Output.Success>()
        val saved = File(Files.createTempDirectory("export").toFile(), "Batch.csv")
        onUi { testing.onExportCSV(saved.path) }
        val rows = saved.readLines()
        // A header row plus one row for the single seeded test.
        assertEquals(2, rows.size)
        assertContains(rows[0], "Device Id")
        assertContains(rows[1], "\"356789012340001\"")
        assertContains(rows[1], "\"iPhone 11\"")
    }

    @Test
    fun printsTheBatchReportWithItsCounts() {
        val batch = signedIn.seedBatch("PO-REPORT")
        // Two automatic tests with issues and one manual test without gives the counts 3, 2, 1, 2
        // and 1 checked below.
        seedTest(batch, "356789012340011", true, automatic("356789012340011"))
        seedTest(batch, "356789012340012", true, automatic("356789012340012"), grade = "B")
        seedTest(batch, "356789012340013", false, TestResponse.ManualTestResponse(deviceImei = "356789012340013"))
        val table = DiagnosticFlow(signedIn).table()
        val batches = awaitValue({ table.state.value.deviceBatches }) { it.isNotEmpty() }
        onUi { table.onPrintDiagnosticInfo(batches) }
        // single() also fails if more than one report was printed.
        val printed = awaitValue({ printer.listFiles().orEmpty().filter { it.name.endsWith("-report.pdf") } }) { it.isNotEmpty() }.single()
        val text = Loader.loadPDF(printed).use { PDFTextStripper().getText(it) }
        listOf("Diagnostic report", "Po Number: PO-REPORT", "Total Devices: 3", "Total Automatic Tested: 2", "Total Manual Tested: 1",
            "Total With Issues: 2", "Total Without Issues: 1").forEach { assertContains(text, it) } // counted by group, not swapped
    }
}
