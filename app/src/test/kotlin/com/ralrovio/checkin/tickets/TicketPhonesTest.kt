/*
 * Takes a ticket's phone through connection, review, test and save, for one iOS phone and one
 * Android phone. The phones are read from a JSON file whose path is set in the checkin.phones.file
 * property. plug rewrites that file to change what is connected. intake creates a fresh ticket and
 * the parameters the intake form would pass on. The screen models are chained through recorded
 * events: the review's OnCreateTestForm builds the test screen model, and that model's OnBack
 * carries the saved ticket. Results are checked in the check-in repository, in logged messages, in
 * PDF labels written to a printer directory, and in StandInBackend's control data.
 */
package com.ralrovio.checkin.tickets

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes.SMARTPHONE
import androidx.compose.ui.semantics.SemanticsProperties
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.checkIn.device.CheckInDeviceSelectionComponent
import com.ralrovio.checkin.OffScreen
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.checkIn.tickets.connection.TicketsDeviceConnectionScreenModel
import com.ralrovio.checkin.checkIn.tickets.review.TicketsDeviceReviewComposable
import com.ralrovio.checkin.checkIn.tickets.review.TicketsDeviceReviewScreenModel
import com.ralrovio.checkin.checkIn.tickets.selection.TicketDeviceSelectionComposable
import com.ralrovio.checkin.checkIn.tickets.selection.TicketsDeviceSelectionScreenModel
import com.ralrovio.checkin.checkIn.tickets.test.TicketsDeviceTestScreenModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.useAppResources
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.logger.Logger
import com.ralrovio.printers.Printers
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

/** A ticket's phones from the phones file: connected (trusted, USB debugging allowed), reviewed, tested and saved. */
class TicketPhonesTest {
    private val signedIn = StandInBackend.signedInStore()
    private val deps = signedIn.deps
    private val repository = deps.checkInRepository
    /**
     * The last six digits of System.nanoTime make the udids differ between test instances.
     */
    private val iphone = "00008030-${System.nanoTime().toString().takeLast(6)}"
    private val android = "R58M${System.nanoTime().toString().takeLast(6)}"
    /**
     * The file sits in a fresh temp directory and does not exist until plug first writes it.
     */
    private val phones = File(Files.createTempDirectory("phones").toFile(), "phones.json")

    init {
        useAppResources()
        // The property is set before any model is built and cleared after each test.
        System.setProperty("checkin.phones.file", phones.path)
    }

    @AfterTest
    fun unplug() { System.clearProperty("checkin.phones.file") }

    /** Plugs in the iPhone ([paired] or asking to trust) and the Android phone (in [adbState]). */
    private fun plug(paired: Boolean, adbState: String) = phones.writeText(
        """{"ios":[{"udid":"$iphone","pairing":{"isPaired":$paired,"trustComputerRequired":${!paired}},
             "basicInfo":{"brand":"Apple","modelName":"iPhone 11","imei":"353918101234567","serialNumber":"F2LXK0AAAAAA"},
             "capabilitiesInfo":{"hasSpeaker":true,"hasScreen":true},"batteryStatusInfo":{"batteryHealth":83}}],
           "android":[{"udid":"$android","connectionType":"$adbState",
             "basicInfo":{"brand":"samsung","modelName":"SM-G991B","imei":"490154203237518","serialNumber":"$android","osVersion":33},
             "capabilitiesInfo":{"hasSpeaker":true,"hasScreen":true}}]}"""
    )

    /** A new ticket and the check-in the intake form hands on for an automatic [testType]. */
    private fun intake(testType: DeviceTestTypes): DeviceConnectionParams.TicketsDeviceConnectionParams {
        // A new ticket taxed at the store's current rate.
        val ticket: CheckInTicket = runBlocking { repository.createTicket(signedIn.store.id, signedIn.store.taxes)!! }
        val form = CheckInForm(storeId = signedIn.store.id, canYouTestTheDevice = true, canYouTestDevice = "Yes", password = "4821", location = "Shelf B2", accessoriesLeft = "Charger")
        // The uuid is the first three letters of the test type plus five digits of nanoTime,
        // lower-cased: IOS gives something like ios48213.
        val checkIn = CheckIn(uuid = "${testType.name.take(3)}${System.nanoTime().toString().takeLast(5)}".lowercase(), storeId = signedIn.store.id, ticketId = ticket.id,
            deviceType = SMARTPHONE, deviceTestType = testType, checkInForm = form)
        return DeviceConnectionParams.TicketsDeviceConnectionParams(testType, SMARTPHONE, ticket, checkIn, true)
    }

    @Test
    fun phonesGoOnToTheReviewOnceTrustedOrAllowed() {
        // Both phones start unready: the iOS phone waits for trust, and the Android phone reports
        // UNAUTHORIZED.
        plug(paired = false, adbState = "UNAUTHORIZED")
        val models = listOf(DeviceTestTypes.IOS, DeviceTestTypes.ANDROID).map {
            TicketsDeviceConnectionScreenModel(CheckinFeatureTypes.CHECK_INS, intake(it), deps.deviceDataRepository)
        }
        // Recording starts at once so that an early OnReviewDevice would still be caught by the
        // check below.
        val events = models.map { it.eventsFlow.recorded() }
        // The iPhone asks to trust this computer and the Android phone to allow USB debugging: both wait.
        Thread.sleep(2_500)
        // After the pause, neither model may have moved on to the review.
        assertEquals(listOf(emptyList(), emptyList()), events.map { it.filterIsInstance<TicketsDeviceConnectionScreenModel.Events.OnReviewDevice>() })
        // Rewriting the file as paired and DEVICE lets both models go on to the review with
        // DeviceOK.
        plug(paired = true, adbState = "DEVICE")
        events.forEach { it.awaitEvent<TicketsDeviceConnectionScreenModel.Events.OnReviewDevice>() }
        assertEquals(List(2) { TicketsDeviceConnectionScreenModel.DeviceState.DeviceOK }, models.map { it.deviceState.value })
    }

    @Test
    fun phonesAreTestedAndSavedWithAManualTestADeviceActionTheirLogAndLabel() {
        plug(paired = true, adbState = "DEVICE")
        val printed = Files.createTempDirectory("printer").toFile()
        System.setProperty("checkin.printer.dir", printed.path)
        // Exactly one printer must be found with this directory set. It is saved as the default
        // label printer, printing after check-in.
        val printer = Printers.lookPrinters(true).single()
        deps.utilRepository.setPrinterSettings(listOf(Printer(printer.id, PrinterType.LABEL, printer.name, alias = "Label", printNumber = 1, default = true, printAfterCheckIn = true)))
        val done = mutableListOf<String>()
        // Collects every non-null log message under a lock, because logging can come from other
        // threads. The Android reboot is confirmed only through these messages.
        val standInLog = object : Logger.LogHandler {
            override fun log(level: Logger.Level, tag: String, message: String?, t: Throwable?) { message?.let { synchronized(done) { done += it } } }
        }
        Logger.addLogHandler(standInLog)
        val savedTickets = mutableListOf<Pair<DeviceTestTypes, CheckInTicket>>()
        // The test screen model is built on the UI thread from what the review handed on: ticket,
        // check-in, test and isSkeleton.
        fun testScreen(read: TicketsDeviceReviewScreenModel.Events.OnCreateTestForm) = onUi {
            TicketsDeviceTestScreenModel(signedIn.user, signedIn.store, read.ticket, read.checkIn, read.test, read.isSkeleton, deps.deviceDataRepository,
                deps.androidDataRepository, repository, deps.deviceDataPresentation, deps.androidDataPresentation, deps.utilRepository,
                deps.customerRepository, deps.organizationRepository)
        }
        // The finally block removes the log handler and empties the printer settings, so later
        // tests neither log here nor print labels.
        try {
            listOf(DeviceTestTypes.IOS to iphone, DeviceTestTypes.ANDROID to android).forEach { (testType, udid) ->
                val params = intake(testType)
                val review = TicketsDeviceReviewScreenModel(signedIn.store, signedIn.organization, params, repository, deps.deviceRepository, deps.deviceDataRepository, deps.androidDataRepository)
                val reviewEvents = review.eventsFlow.recorded()
                // onFinish is only called once the review has read a test.
                awaitValue({ review.state.value.test }) { it != null }
                review.onFinish()
                val read = reviewEvents.awaitEvent<TicketsDeviceReviewScreenModel.Events.OnCreateTestForm>()
                val model = testScreen(read)
                val events = model.eventsFlow.recorded()
                awaitValue({ model.state.value.deviceTest }) { it != null }
                // SPEAKER is marked DAMAGED here and read back later from the saved test's manual
                // diagnostics.
                onUi { model.onChangeManualTests(ManualTest.SPEAKER, ManualTestResult.DAMAGED) }
                if (testType == DeviceTestTypes.IOS) {
                    // The iOS restart is confirmed by a Notification with the success message.
                    onUi { model.onIosAction { onRestart() } }
                    assertEquals("Reboot Successfully!", events.awaitEvent<TicketsDeviceTestScreenModel.Events.Notification>().message)
                } else {
                    onUi { model.onAndroidAction(AndroidCommands.REBOOT) }
                    // The Android reboot is confirmed by a log line naming this phone's udid.
                    awaitValue({ synchronized(done) { done.toList() } }) { "restart: done on device $udid" in it }
                }
                model.onSaveTest()
                val back = events.awaitEvent<TicketsDeviceTestScreenModel.Events.OnBack>()

                // single() fails unless saving left exactly one check-in on the ticket.
                val saved = runBlocking { repository.getCheckInsByTicketId(params.ticket.id) }.single()
                assertEquals(listOf(saved.id), back.ticket.checkins.map { it.id }, "the summary opens with the saved check-in")
                val test = runBlocking { repository.getLastDeviceTest(saved.id) }
                // Only IOS and Android tests carry manual diagnostics. Any other type gives null
                // and fails the assertion.
                val manual = when (test) { is DeviceTest.IOS -> test.deviceManualDiagnosticsInfo; is DeviceTest.Android -> test.deviceManualDiagnosticsInfo; else -> null }
                assertEquals("DAMAGED", manual?.speaker, "$test")
                // The device log must be recorded against this test id, under a file named after
                // the udid.
                assertTrue("\"testId\":${test.id},\"fileName\":\"$udid.json\"" in StandInBackend.control("device-logs"), StandInBackend.control("device-logs"))
                // The iOS pass expects one label and the Android pass two, because the first label
                // stays in the folder. The newest is picked by the third dash-separated part of
                // the name, compared as a number: 12 beats 9, though as text 9 would sort after
                // it.
                val label = awaitValue({ printed.listFiles()!!.filter { it.name.endsWith("label.pdf") } }) { it.size == (if (testType == DeviceTestTypes.IOS) 1 else 2) }
                    .maxBy { it.name.split('-')[2].toInt() }.let { f -> Loader.loadPDF(f).use { PDFTextStripper().getText(it) } } // the job number orders labels printed in the same second
                // The label carries the saved check-in's uuid.
                assertTrue("Id: ${saved.uuid}" in label, label)
                // Each saved ticket is kept for the second pass, which checks the same phone in
                // again.
                savedTickets += testType to back.ticket
            }
            // The same phone checked in again on its ticket: the reading runs its steps to the end, says the phone is
            // already checked in, and Continue adds the new test to that check-in.
            savedTickets.forEach { (testType, ticket) ->
                val params = intake(testType).let { it.copy(deviceData = ticket, checkIn = it.checkIn.copy(ticketId = ticket.id)) }
                val review = TicketsDeviceReviewScreenModel(signedIn.store, signedIn.organization, params, repository, deps.deviceRepository, deps.deviceDataRepository, deps.androidDataRepository)
                val reviewEvents = review.eventsFlow.recorded()
                OffScreen { TicketsDeviceReviewComposable(review) }.use { screen ->
                    screen.node("This phone is already checked in on this ticket: Continue adds the test to that check-in.")
                    // Each step of the reading must show its tick.
                    listOf("Device info", "Account lock", "Internal tests").forEach { screen.node("✓ $it") }
                    // Continue must be enabled before it is clicked.
                    screen.node("Continue") { SemanticsProperties.Disabled !in it.config }
                    screen.click("Continue")
                }
                val read = reviewEvents.awaitEvent<TicketsDeviceReviewScreenModel.Events.OnCreateTestForm>()
                // The read hands on the existing check-in, not a new one.
                assertEquals(ticket.checkins.map { it.id }, listOf(read.checkIn.id), "the test goes to the check-in the phone is on")
                val model = testScreen(read)
                val events = model.eventsFlow.recorded()
                awaitValue({ model.state.value.deviceTest }) { it != null }
                model.onSaveTest()
                events.awaitEvent<TicketsDeviceTestScreenModel.Events.OnBack>()
                // The ticket keeps one check-in, now holding the first test and this one.
                assertEquals(listOf(2), runBlocking { repository.getCheckInsByTicketId(ticket.id) }.map { it.tests.size }, "one check-in with both tests")
            }
        } finally {
            Logger.removeLogHandler(standInLog)
            deps.utilRepository.setPrinterSettings(emptyList())
        }
    }

    @Test
    fun contactSupportFromTheDeviceSelectionShowsSubmitAndSendsTheMessage() {
        // A new ticket taxed at the store's rate, for the device selection screen.
        val ticket: CheckInTicket = runBlocking { repository.createTicket(signedIn.store.id, signedIn.store.taxes)!! }
        OffScreen { TicketDeviceSelectionComposable(TicketsDeviceSelectionScreenModel(ticket, deps.userRepository)) }.use { screen ->
            screen.click("Contact support")
            screen.type("", "Need a Pixel 8 model in the list")
            val box = screen.node("Need a Pixel 8 model in the list").boundsInWindow
            val submit = screen.node("Submit").boundsInWindow
            // Submit must have height and its top must sit at or below the bottom of the message
            // box.
            assertTrue(submit.height > 0 && submit.top >= box.bottom, "Submit is drawn below the message box: $submit, $box")
            screen.click("Submit")
        }
        // The backend's mails must record the user's email with the text typed.
        awaitValue({ StandInBackend.control("mails") }) { "${signedIn.user.email}: Need a Pixel 8 model in the list" in it }
    }

    @Test
    fun anAndroidPhoneChosenForTheCustomerGoesOnToConnectAnAndroidPhone() {
        // The store's one customer, which the selection screen will list.
        runBlocking { deps.customerRepository.create(CustomerCreateRequest(signedIn.store.id, "Bo Ray", "1", "5550100", null)) }
        // The output list is synchronized because outputs may arrive off the test thread.
        val outputs = java.util.Collections.synchronizedList(mutableListOf<CheckInDeviceSelectionComponent.Output>())
        // The component is built on the UI thread, and its lifecycle is resumed before its model
        // is taken.
        val model = onUi {
            val lifecycle = LifecycleRegistry()
            CheckInDeviceSelectionComponent(DefaultComponentContext(lifecycle), object : CheckInDeviceSelectionComponent.Dependencies {
                override val customerRepository = deps.customerRepository
                override val output: (CheckInDeviceSelectionComponent.Output) -> Unit = { outputs += it }
            }, CheckInComponent.State(signedIn.user, signedIn.organization, signedIn.store)).also { lifecycle.resume() }.model
        }
        // single() fails unless exactly one customer is listed.
        val customer = awaitValue({ model.state.value.customers }) { it.isNotEmpty() }.single()
        // Choosing the customer, then Android, then skipping the contact alert must emit
        // ConnectDeviceAndroid with that customer's id.
        onUi { model.onSelectCustomer(customer); model.onSelectFormDevice(DeviceTypes.ANDROID); model.onSkipContactAlert(true) }
        assertEquals(listOf(customer.id), outputs.filterIsInstance<CheckInDeviceSelectionComponent.Output.ConnectDeviceAndroid>().map { it.customerId })
    }
}
