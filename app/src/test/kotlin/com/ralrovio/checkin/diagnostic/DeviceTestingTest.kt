/*
 * Tests the phones of a batch, from connecting and reading them to grading, saving, printing,
 * activating and erasing them. The phones come from a JSON file whose path is set as a system
 * property. The file is rewritten where a test needs another phone or helper events. Most tests
 * open the batch from the table, walk the connect and review child screens through the helpers
 * below, then grade and save. They check credits spent, tests stored in the repository, printed
 * PDFs, activation state and factory-reset outputs. The printer, device and Wi-Fi settings are
 * captured at construction and restored after each test, as some tests change them.
 */
package com.ralrovio.checkin.diagnostic

import com.ralrovio.checkin.onUi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ralrovio.checkin.await
import com.ralrovio.checkin.click
import com.ralrovio.checkin.node
import com.ralrovio.checkin.shown
import com.ralrovio.checkin.text
import com.ralrovio.checkin.type
import com.ralrovio.checkin.withDescendants
import com.ralrovio.checkin.checkIn.test.CheckInTestAndroidComponent
import com.ralrovio.checkin.device.test.DeviceTestComposable
import com.ralrovio.checkin.diagnostic.android.AndroidComponent
import com.ralrovio.checkin.diagnostic.testing.TestingBatchComposable
import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import kotlin.test.assertFalse
import com.ralrovio.checkin.find
import com.ralrovio.checkin.useAppResources
import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.checkIn.connection.CheckInConnectAndroidDeviceComponent
import com.ralrovio.checkin.checkIn.connection.CheckInConnectIOSDeviceComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewAndroidComponent
import com.ralrovio.checkin.checkIn.review.CheckInReviewIOSComponent
import com.ralrovio.checkin.device.test.DeviceTestComponent
import com.ralrovio.checkin.diagnostic.DiagnosticComponent.Screen
import com.ralrovio.checkin.diagnostic.manualTestForms.BatchManualTestFormComponent
import com.ralrovio.checkin.diagnostic.testing.TestingBatchComponent
import com.ralrovio.checkin.model.DeviceAutomations
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.model.PrinterPaperSize
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.model.WifiSettings
import com.ralrovio.checkin.presentation.device.DeviceTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import com.ralrovio.iosdevicetester.TestResponse
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

/** Testing the phones of the phones file (and one entered by hand) in a batch, with the batch's automations. */
class DeviceTestingTest {
    /**
     * The store starts with 2 credits; tests that need another balance set it through
     * StandInBackend.control.
     */
    private val signedIn = StandInBackend.signedInStore(gates = """{"active":true,"credits":2}""")
    /**
     * Eleven fixed digits plus the last four digits of System.nanoTime give a 15-digit IMEI that
     * differs from one instance to the next.
     */
    private val imei = "35678901234${System.nanoTime().toString().takeLast(4)}"
    private val androidImei = "35200011122${System.nanoTime().toString().takeLast(4)}"

    private val file = File(Files.createTempDirectory("diagnostic").toFile(), "phones.json")

    init {
        // One iOS and one Android phone, each carrying the IMEI from the fields above; the iOS
        // udid is later used to read its activation state.
        file.writeText("""{"ios":[{"udid":"00008030-0001","basicInfo":{"deviceName":"iPhone","modelNumber":"iPhone12,1","imei":"$imei","serialNumber":"F2LXK0AAAAAA","osVersion":"17.1"},"capabilitiesInfo":{"hasTelephony":true},"batteryStatusInfo":{"batteryLevel":90,"batteryHealth":88}}],
            "android":[{"udid":"R58M123456","basicInfo":{"brand":"samsung","modelName":"SM-G991B","imei":"$androidImei","serialNumber":"R58M123456","osVersion":33},"capabilitiesInfo":{"hasTelephony":true}}]}""")
        // Read when phones are connected, so every test sees this file unless it rewrites it.
        System.setProperty("checkin.phones.file", file.path)
    }

    private val util = signedIn.deps.utilRepository
    /**
     * Captured before any test changes them, so unplug can put back the values that were there
     * first.
     */
    private val settings = Triple(util.getPrinterSettings(), util.getDeviceSettings(), util.getWifiSettings())

    @AfterTest
    fun unplug() {
        System.clearProperty("checkin.phones.file")
        // Restores all three settings, since tests replace the printer list, the automations and
        // the Wi-Fi.
        util.setPrinterSettings(settings.first); util.setDeviceSettings(settings.second); util.setWifiSettings(settings.third)
    }

    /**
     * The organization's credit balance; a result other than Success fails the test at the cast.
     */
    private fun credits() = runBlocking {
        (signedIn.deps.organizationRepository.findDiagnosticCredits(signedIn.store.id, signedIn.store.organizationId) as DiagnosticCreditsResponse.Success).diagnosticCredits
    }

    private fun tests(batchId: String) = runBlocking { (signedIn.deps.diagnosticRepository.findBatchTestsById(batchId) as DeviceBatchTestsResult.Success).deviceBatchTests }

    /**
     * Polls find on the active child's instance until it yields a T, so callers get the screen
     * once it is pushed.
     */
    private inline fun <reified T : Any> TestingBatchComponent.Model.child(): T =
        awaitValue({ find(child.value.active.instance, T::class.java, 3) }) { it != null }!!

    /** Connects the phone and lets the review read it, as the user does on the connect and review screens. */
    private fun TestingBatchComponent.Model.connectAndRead() {
        onUi { onGoToIos() }
        val connect = child<CheckInConnectIOSDeviceComponent>().model
        // The state is matched by its string form containing DeviceOK.
        awaitValue({ connect.state.value }) { "DeviceOK" in "$it" }
        onUi { connect.onReviewDeviceIOS() }
        val review = child<CheckInReviewIOSComponent>().model
        awaitValue({ review.state.value }) { it == CheckInReviewIOSComponent.State.DeviceRead }
        onUi { review.onFinish() }
    }

    /** The same for the Android phone, up to its test screen. */
    private fun TestingBatchComponent.Model.connectAndReadAndroid() {
        onUi { onGoToAndroid() }
        val connect = child<CheckInConnectAndroidDeviceComponent>().model
        awaitValue({ connect.state.value }) { it == CheckInConnectAndroidDeviceComponent.State.DeviceOK }
        onUi { connect.onReviewDeviceAndroid() }
        val review = child<CheckInReviewAndroidComponent>().model
        awaitValue({ review.state.value }) { it == CheckInReviewAndroidComponent.State.DeviceRead }
        onUi { review.onFinish() }
        // Unlike the iOS helper, this one also waits for the Android test screen.
        awaitValue({ child.value.active.configuration }) { it is TestingBatchComponent.Screen.TestAndroidDevice }
    }

    private fun DiagnosticFlow.open(batchId: String): TestingBatchComponent.Model {
        val table = table()
        onUi { table.onOpenBatch(batchId) }
        // Waits on the flow's root screen before reading its child, which exists only on Testing.
        awaitScreen<Screen.Testing>()
        return child<TestingBatchComponent>().model
    }

    @Test
    fun testsGradesAndSavesAnIphoneOnceOnly() {
        val batch = signedIn.seedBatch("PO-9")
        val testing = DiagnosticFlow(signedIn).open(batch.id)
        testing.connectAndRead()
        // A read phone moves the batch onto its test screen.
        awaitValue({ testing.child.value.active.configuration }) { it is TestingBatchComponent.Screen.TestDevice }
        awaitValue({ testing.state.value.imeiVerified }) { it }
        // 2 credits before, 1 after the IMEI check.
        assertEquals(1, awaitValue({ credits() }) { it == 1 }) // the IMEI check spent one

        val scene = onUi { ImageComposeScene(1400, 900) { TestingBatchComposable(testing) } }
        val save = MR.strings.save.localized()
        // Save is disabled until a grade is picked.
        assertTrue(SemanticsProperties.Disabled in scene.await { it.text == save }.config) // no grade yet
        onUi { testing.onSaveTest() }
        // Saving without a grade never starts.
        assertFalse(testing.state.value.savingTest)
        scene.type("Scratch on the back") // the comment
        scene.click("A")
        scene.click(save)
        val saved = awaitValue({ tests(batch.id) }) { it.isNotEmpty() }.single()
        // The IMEI, the picked grade and the typed comment are stored on the saved test.
        assertEquals(listOf(imei, "A", "Scratch on the back"), listOf(saved.deviceId, saved.deviceGrading, saved.comments))
        onUi { scene.close() }

        testing.connectAndRead() // the same phone again is refused, and the screen says so
        awaitValue({ testing.state.value.isSerialNumberRejected }) { it }
        val warned = onUi { ImageComposeScene(1400, 900) { TestingBatchComposable(testing) } }
        // Fails unless the warning is drawn; clicking okay must then remove it.
        warned.node("Device already tested")
        warned.click(MR.strings.okay.localized())
        awaitValue({ warned.shown().none { it.text == "Device already tested" } }) { it }
        onUi { warned.close() }
        // The refused phone spent no credit and added no test.
        assertEquals(1, credits())
        assertEquals(1, runBlocking { (signedIn.deps.diagnosticRepository.findBatchTestsById(batch.id) as DeviceBatchTestsResult.Success).deviceBatchTests.size })
    }

    @Test
    fun eachPhoneTestedSpendsOneCreditAndTheReportOfTheLastOneSpendsNone() {
        StandInBackend.control("store/${signedIn.store.id}", """{"credits":5}""") // set-up: credits for every phone
        util.setWifiSettings(WifiSettings("Shop-WiFi", "pass-1")) // set-up: saved, so Activate starts at once
        val batch = signedIn.seedBatch("PO-18")
        val testing = DiagnosticFlow(signedIn).open(batch.id)
        // Connects, checks one credit spent, activates, grades and saves one phone, waiting for
        // the save to finish before returning.
        fun testAndSave(grade: String, left: Int) {
            testing.connectAndRead()
            awaitValue({ testing.state.value.imeiVerified }) { it }
            assertEquals(left, awaitValue({ credits() }) { it == left }) // the IMEI check spent one
            // Run on Dispatchers.Main and awaited, so the activation and its rereading are over
            // before the balance is checked.
            runBlocking(Dispatchers.Main) { testing.child<DeviceTestComponent>().model.onActivate() } // the phone is read again once activated
            assertEquals(left, credits()) // and spends no second credit
            val picked = awaitValue({ testing.state.value.deviceGrades }) { it.isNotEmpty() }.first { it.grade == grade }
            onUi { testing.onGradeSelect(picked); testing.onSaveTest() }
            awaitValue({ testing.state.value.savingTest }) { !it }
        }
        // 5 credits before the first phone, 4 after.
        testAndSave("A", 4)
        testing.connectAndRead() // the same phone again is refused
        awaitValue({ testing.state.value.isSerialNumberRejected }) { it }
        onUi { testing.onCloseModal() }
        // A second iOS phone with a new udid and serial, reusing androidImei as its IMEI, so the
        // next connect is not refused.
        file.writeText("""{"ios":[{"udid":"00008030-0002","basicInfo":{"deviceName":"iPhone","modelNumber":"iPhone13,2","imei":"$androidImei","serialNumber":"F2LXK0BBBBBB","osVersion":"17.1"},"capabilitiesInfo":{"hasTelephony":true}}]}""")
        // 4 credits before the second phone, 3 after.
        testAndSave("B", 3)
        awaitValue({ testing.state.value.diagnosticTab }) { it == DiagnosticTab.TESTING_REPORT } // the batch is full: its report shows the last phone
        onUi { testing.changeDiagnosticTab(DiagnosticTab.SUMMARY) } // asked for after the report opened
        awaitValue({ testing.state.value.loadingSummaryTab }) { !it }
        assertEquals(3, credits()) // 2 phones, 2 credits
        assertEquals(2, tests(batch.id).size)
    }

    @Test
    fun withNoCreditsLeftThePhoneIsNotTested() {
        DiagnosticFlow(signedIn).awaitScreen<Screen.Table>() // credits were received once: the table opens
        // The balance drops to 0 after the table has opened once.
        StandInBackend.control("store/${signedIn.store.id}", """{"credits":0}""")
        val batch = signedIn.seedBatch("PO-10")
        val testing = DiagnosticFlow(signedIn).open(batch.id)
        testing.connectAndRead()
        awaitValue({ testing.state.value.noDiagnosticCredits }) { it }
        // Without credits the phone never reaches its test screen.
        assertTrue(testing.child.value.active.configuration !is TestingBatchComponent.Screen.TestDevice)
        val scene = onUi { ImageComposeScene(1400, 900) { TestingBatchComposable(testing) } } // the not-enough-credits modal
        scene.type("40") // not a multiple of 50: refused, and the modal stays with its rule
        scene.click(MR.strings.default_request.localized())
        assertFalse(testing.state.value.validCredits)
        assertTrue(testing.state.value.showNotEnoughCreditsModal)
        scene.type("50")
        scene.click(MR.strings.default_request.localized())
        // 50 credits are priced at USD 25.0.
        awaitValue({ StandInBackend.control("mails") }) { "<${signedIn.user.email}> asks for 50 credits (USD 25.0)" in it }
        assertFalse(testing.state.value.showNotEnoughCreditsModal)
        onUi { scene.close() }
        // No test was saved for the batch.
        assertEquals(0, runBlocking { (signedIn.deps.diagnosticRepository.findBatchTestsById(batch.id) as DeviceBatchTestsResult.Success).deviceBatchTests.size })
    }

    @Test
    fun testsGradesAndSavesAnAndroidPhone() {
        // A batch of one device, so it is full after a single save.
        val batch = signedIn.seedBatch("PO-11", devices = 1)
        val testing = DiagnosticFlow(signedIn).open(batch.id)
        testing.connectAndReadAndroid()
        val grade = awaitValue({ testing.state.value.deviceGrades }) { it.isNotEmpty() }.first { it.grade == "B" }
        onUi { testing.onGradeSelect(grade); testing.onSaveTest() }
        val saved = awaitValue({ tests(batch.id) }) { it.isNotEmpty() }.single()
        assertEquals(listOf(androidImei, "samsung", "SM-G991B", "B"), listOf(saved.deviceId, saved.deviceManufacturer, saved.deviceModel, saved.deviceGrading))
        // An Android phone is stored with Android test results.
        assertTrue(saved.results is TestResponse.RunTestAndroidResponse)

        awaitValue({ testing.state.value.diagnosticTab }) { it == DiagnosticTab.TESTING_REPORT } // the batch is full
        assertNull(testing.state.value.deviceGrade) // the next device is graded afresh
        val scene = onUi { ImageComposeScene(1400, 900) { TestingBatchComposable(testing) } }
        val addNew = MR.strings.add_new_test.localized()
        scene.click(addNew) // the tab: the full batch asks first
        scene.node(MR.strings.limit_reached.localized())
        scene.click(MR.strings.cancel.localized())
        awaitValue({ scene.shown().none { it.text == MR.strings.limit_reached.localized() } }) { it }
        // Cancelling the alert leaves the report tab open.
        assertEquals(DiagnosticTab.TESTING_REPORT, testing.state.value.diagnosticTab)
        scene.click(addNew)
        scene.node(MR.strings.limit_reached.localized())
        scene.click(addNew) // the alert's: one more device than bought, from the phone's screens still stacked
        awaitValue({ testing.child.value.active.configuration }) { it is TestingBatchComponent.Screen.AddDeviceManually }
        onUi { scene.close() }
    }

    @Test
    fun addsADeviceByHandAndSavesIt() {
        val batch = signedIn.seedBatch("PO-12")
        val testing = DiagnosticFlow(signedIn).open(batch.id)
        // A hand-entered device skips connecting and goes straight to the form.
        onUi { testing.onAddDeviceManually() }
        val form = testing.child<BatchManualTestFormComponent>().model
        onUi { testing.onSaveTest() } // nothing entered yet
        assertFalse(testing.state.value.savingTest)
        onUi { form.onTestChange(DeviceTest.DeviceManualTest(deviceManufacturer = "Motorola", deviceModel = "Moto G", deviceColor = "Blue", deviceMainProblem = "No power", deviceImei = imei)) }
        val grade = awaitValue({ testing.state.value.deviceGrades }) { it.isNotEmpty() }.first { it.grade == "C" }
        onUi { testing.onGradeSelect(grade) }
        // The filled form plus a grade make the test valid.
        assertTrue(testing.state.value.isValidTest)
        onUi { testing.onSaveTest() }
        val saved = awaitValue({ tests(batch.id) }) { it.isNotEmpty() }.single()
        assertEquals(listOf(imei, "Motorola", "Moto G", "C"), listOf(saved.deviceId, saved.deviceManufacturer, saved.deviceModel, saved.deviceGrading))
        // The colour entered on the form is kept in the manual results.
        assertEquals("Blue", (saved.results as TestResponse.ManualTestResponse).deviceColor)
        assertEquals(1, awaitValue({ credits() }) { it == 1 }) // a hand-entered device spends a credit
    }

    @Test
    fun wifiSavedOnTheTableIsUsedToActivateTheIphone() {
        util.setWifiSettings(WifiSettings("", "")) // set-up: none saved yet
        val flow = DiagnosticFlow(signedIn)
        val table = flow.table()
        // With no Wi-Fi saved, the table asks for it.
        onUi { table.onShowWifiSettings() }
        assertTrue(table.state.value.showInputWifiAlert)
        // With true as the third argument, the pair is saved into the util repository, as the next
        // line checks.
        onUi { table.onSetWifi("Shop-WiFi", "pass-1", true) }
        assertEquals(WifiSettings("Shop-WiFi", "pass-1"), util.getWifiSettings())
        assertEquals("Shop-WiFi", DiagnosticFlow(signedIn).table().state.value.wifiSsid) // kept for the next visit

        val batch = signedIn.seedBatch("PO-13")
        onUi { table.onOpenBatch(batch.id) }
        flow.awaitScreen<Screen.Testing>()
        val testing = flow.child<TestingBatchComponent>().model
        testing.connectAndRead()
        val device = testing.child<DeviceTestComponent>().model
        // The phone's test screen reads the Wi-Fi saved on the table.
        assertEquals("Shop-WiFi" to true, device.state.value.let { it.wifiSsid to it.wifiSettingsExist })
        runBlocking(Dispatchers.Main) { device.onActivate() }
        // Saved Wi-Fi means activating does not ask for it again.
        assertEquals(false, device.state.value.showInputWifi) // not asked again
        assertEquals(100, device.state.value.setupProgress)
        // Rereads the iOS phone by its udid from the phones file to get its activation state.
        val phone = runBlocking { signedIn.deps.deviceDataRepository.updateDeviceStatusInfo("00008030-0001") }
        assertEquals("ACTIVATED", phone.activationState?.name)
    }

    @Test
    fun printsTheLabelOfEachSavedPhoneWhenTheBatchAsksForIt() {
        val printer = Files.createTempDirectory("printer").toFile().also { System.setProperty("checkin.printer.dir", it.path) }
        useAppResources()
        // One LABEL printer with 59 mm paper.
        util.setPrinterSettings(listOf(Printer("PDF Printer", PrinterType.LABEL, "PDF Printer", "", "Labels", 1, true, PrinterPaperSize.LABEL_59MM)))
        val batch = signedIn.seedBatch("PO-14")
        // Appends the batch's automation to the device settings before the batch is opened.
        util.setDeviceSettings(util.getDeviceSettings() + DeviceAutomations(batch.id, printAfterDiagnostic = true)) // as the batch form keeps it
        val testing = DiagnosticFlow(signedIn).open(batch.id)
        testing.connectAndRead()
        val grade = awaitValue({ testing.state.value.deviceGrades }) { it.isNotEmpty() }.first { it.grade == "A" }
        onUi { testing.onGradeSelect(grade); testing.onSaveTest() }
        val saved = awaitValue({ tests(batch.id) }) { it.isNotEmpty() }.single()
        // The label is the only PDF printed, so single() holds.
        val label = awaitValue({ printer.listFiles().orEmpty().filter { it.extension == "pdf" } }) { it.isNotEmpty() }.single()
        val text = Loader.loadPDF(label).use { PDFTextStripper().getText(it) }
        // The label names the batch, the saved test's id and the phone's IMEI.
        listOf("Diagnostic label", "Po Number: PO-14", "Test Id: ${saved.id}", imei).forEach { assertTrue(it in text, "$it in $text") }
    }

    @Test
    fun erasesTheAndroidPhoneAfterItsTestWhenTheBatchAsksForIt() {
        file.writeText("""{"android":[{"udid":"R58M654321","basicInfo":{"brand":"samsung","modelName":"SM-A525F","imei":"$androidImei","serialNumber":"R58M654321","osVersion":33},
            "events":[{"type":"HelperMessage","value":"FACTORY_RESET_STARTED"}]}]}""") // the helper app reports the reset once it runs
        val batch = signedIn.seedBatch("PO-15")
        // Asks for a factory reset after each test in this batch.
        util.setDeviceSettings(util.getDeviceSettings() + DeviceAutomations(batch.id, factoryResetAfterDiagnostic = true))
        val flow = DiagnosticFlow(signedIn)
        val testing = flow.open(batch.id)
        testing.connectAndReadAndroid()
        val grade = awaitValue({ testing.state.value.deviceGrades }) { it.isNotEmpty() }.first { it.grade == "A" }
        onUi { testing.onGradeSelect(grade); testing.onSaveTest() }
        assertEquals(androidImei, awaitValue({ tests(batch.id) }) { it.isNotEmpty() }.single().deviceId)
        // The outputs are polled for a Success whose title is the factory-reset message.
        awaitValue({ flow.outputs.filterIsInstance<DiagnosticComponent.Output.Success>().map { it.title } }) { MR.strings.factory_reset_success.localized() in it }
        // helperInstalled is expected to report 1 for this phone.
        assertEquals(1, AndroidDeviceTester.helperInstalled("R58M654321")) // the erase went through the helper app
    }

    @Test
    fun activatingWithNoWifiSavedAsksForItOnThePhoneTestScreen() {
        util.setWifiSettings(WifiSettings("", "")) // set-up: none saved yet
        val testing = DiagnosticFlow(signedIn).open(signedIn.seedBatch("PO-16").id)
        testing.connectAndRead()
        val device = testing.child<DeviceTestComponent>().model
        val scene = onUi { ImageComposeScene(1400, 900) { DeviceTestComposable(device) } }
        scene.click("Activate")
        // Each poll renders and collects the editable fields of the last semantics owner, until
        // the Wi-Fi prompt shows both.
        val fields = awaitValue({ onUi { scene.render(); scene.semanticsOwners.last().rootSemanticsNode.withDescendants().filter { SemanticsActions.SetText in it.config }.toList() } }) { it.size == 2 }
        // Sets the texts through their SetText actions: the first field gets the SSID, the second
        // the password.
        onUi { fields[0].config[SemanticsActions.SetText].action!!(AnnotatedString("Shop-WiFi")); fields[1].config[SemanticsActions.SetText].action!!(AnnotatedString("pass-1")) }
        scene.click(MR.strings.save.localized())
        awaitValue({ device.state.value.setupProgress }) { it == 100 }
        val phone = runBlocking { signedIn.deps.deviceDataRepository.updateDeviceStatusInfo("00008030-0001") }
        // Activation with the Wi-Fi typed on the phone test screen reaches ACTIVATED.
        assertEquals("ACTIVATED", phone.activationState?.name)
        onUi { scene.close() }
    }

    @Test
    fun printsAHandEnteredDevicesOwnReportAndLabelAndAgainItsBatchsLabelFromTheTable() {
        val printer = Files.createTempDirectory("printer").toFile().also { System.setProperty("checkin.printer.dir", it.path) }
        useAppResources()
        // One LABEL printer, here with 29 mm paper.
        util.setPrinterSettings(listOf(Printer("PDF Printer", PrinterType.LABEL, "PDF Printer", "", "Labels", 1, true, PrinterPaperSize.LABEL_29MM)))
        val batch = signedIn.seedBatch("PO-17")
        val flow = DiagnosticFlow(signedIn)
        val testing = flow.open(batch.id)
        onUi { testing.onAddDeviceManually() }
        val form = testing.child<BatchManualTestFormComponent>().model
        onUi { form.onTestChange(DeviceTest.DeviceManualTest(deviceManufacturer = "Google", deviceModel = "Pixel 7", deviceColor = "Black", deviceMainProblem = "No power", deviceImei = imei)) }
        val grade = awaitValue({ testing.state.value.deviceGrades }) { it.isNotEmpty() }.first() // loaded on the Swing thread: waited for off it
        onUi { testing.onGradeSelect(grade); testing.onSaveTest() }
        val saved = awaitValue({ tests(batch.id) }) { it.isNotEmpty() }.single()
        awaitValue({ testing.state.value.savingTest }) { !it } // the save has its answer: the test listed, testing over (else the tab waits)
        onUi { testing.changeDiagnosticTab(DiagnosticTab.TESTING_REPORT) }
        val scene = onUi { ImageComposeScene(1400, 900) { TestingBatchComposable(testing) } }
        // Waits for PDFs ending in -kind.pdf and reads the one whose third '-'-separated name part
        // is the largest integer.
        fun printed(kind: String) = awaitValue({ printer.listFiles().orEmpty().filter { it.name.endsWith("-$kind.pdf") } }) { it.isNotEmpty() }
            .maxBy { it.name.split('-')[2].toInt() }.let { pdf -> Loader.loadPDF(pdf).use { PDFTextStripper().getText(it) } }
        // The per-test report lists the saved test's id and counts one manual device.
        scene.click("Report")
        listOf("Id: ${saved.id}", "Total Devices: 1", "Total Manual Tested: 1").forEach { assertTrue(it in printed("report"), it) }
        // The Label button prints a -document.pdf naming the batch and the IMEI.
        scene.click("Label")
        listOf("Manual diagnostic label", "Po Number: PO-17", imei).forEach { assertTrue(it in printed("document"), it) }
        // Closes the scene, then goes back to the table, where the batch's label can be printed.
        onUi { scene.close(); testing.onBack() }

        val table = flow.table().scene()
        // The control is found by its content description.
        table.click { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("Print label") }
        assertTrue(imei in printed("label"))
        onUi { table.close() }
    }

    @Test
    fun erasesAnAndroidPhoneFromTheBatchTable() {
        // A fresh Android phone with helper reset events, for erasing outside any batch.
        file.writeText("""{"android":[{"udid":"R58M777777","basicInfo":{"brand":"samsung","modelName":"SM-A525F","imei":"$androidImei","serialNumber":"R58M777777","osVersion":33},
            "events":[{"type":"HelperMessage","value":"FACTORY_RESET_STARTED"}]}]}""")
        val flow = DiagnosticFlow(signedIn)
        val scene = flow.table().scene()
        // The table's erasure control opens the Android screen.
        scene.click("Android data erasure")
        flow.awaitScreen<Screen.Android>()
        val android = flow.child<AndroidComponent>().model
        // Same wait as child() above, but on the Android screen's stack.
        fun <T : Any> step(type: Class<T>): T = awaitValue({ find(android.child.value.active.instance, type, 3) }) { it != null }!!
        val connect = step(CheckInConnectAndroidDeviceComponent::class.java).model
        awaitValue({ connect.state.value }) { it == CheckInConnectAndroidDeviceComponent.State.DeviceOK }
        onUi { connect.onReviewDeviceAndroid() }
        val review = step(CheckInReviewAndroidComponent::class.java).model
        awaitValue({ review.state.value }) { it == CheckInReviewAndroidComponent.State.DeviceRead }
        onUi { review.onFinish() }
        val test = step(CheckInTestAndroidComponent::class.java).model
        onUi { test.onFactoryReset() }
        // The flow returns to the table with showFactoryResetResult set.
        awaitValue({ (flow.root.model.child.value.active.configuration as? Screen.Table)?.showFactoryResetResult }) { it == true }
        assertEquals(1, AndroidDeviceTester.helperInstalled("R58M777777")) // the erase went through the helper app
        onUi { scene.close() }
    }
}
