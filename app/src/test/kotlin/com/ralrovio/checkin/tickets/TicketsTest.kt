/*
 * Covers ticket work from the dashboard to the summary page: tickets, check-ins, items, discounts,
 * payments, messages, printing, photos, the archive and paging. Each test runs on its own
 * signed-in store. recorded starts collecting a flow at once, with CoroutineStart.UNDISPATCHED, so
 * an event emitted right after the call is still kept; awaitEvent waits for an event of a given
 * type. The other tests in this package use both. Private helpers build the dashboard and summary
 * models and wait for their first load. They also create tickets and customers, and chain the
 * intake and manual test forms into a saved check-in. Screen draws a composable in a 1600 × 1000
 * off-screen scene and drives it through semantics.
 */
package com.ralrovio.checkin.tickets

import com.ralrovio.checkin.useAppResources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import com.ralrovio.checkin.base.LocalAppVersion
import com.ralrovio.checkin.base.LocalGoToSettings
import com.ralrovio.checkin.base.LocalLogOut
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalReportBug
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalTotalStores
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.VoyagerComponent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.adcentral.client.model.checkin.TicketContact
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.ralrovio.checkin.checkIn.tickets.dashboard.TicketsDashboardComposable
import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryComposable
import com.ralrovio.checkin.model.ErrorStatus
import com.adcentral.client.model.checkin.BulkInventoryItem
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInTicket
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.CheckinInventoryCategories.PARTS
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.CheckinTicketStatus
import com.adcentral.client.model.device.DeviceBasicInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.ralrovio.checkin.checkIn.tickets.preview.TicketsDeviceTestPreviewComposable
import com.ralrovio.checkin.checkIn.tickets.preview.TicketsDeviceTestPreviewScreenModel
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.device.DevicePasswordTypes
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.device.DeviceTypes.SMARTPHONE
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.checkin.SignedInStore
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.checkIn.tickets.dashboard.TicketsArchivedDashboardComposable
import com.ralrovio.checkin.checkIn.tickets.dashboard.TicketsArchivedDashboardScreenModel
import com.ralrovio.checkin.checkIn.tickets.dashboard.TicketsDashboardScreenModel
import com.ralrovio.checkin.checkIn.tickets.form.CheckInForm
import com.ralrovio.checkin.checkIn.tickets.form.CheckInFormComposable
import com.ralrovio.checkin.checkIn.tickets.form.TicketsCheckInFormScreenModel
import com.ralrovio.checkin.checkIn.tickets.form.TicketsCheckinManualTestFormScreenModel
import com.ralrovio.checkin.checkIn.tickets.summary.DigitalTicketOrigin
import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryScreenModel
import com.ralrovio.checkin.model.Printer
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.printers.Printers
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusNotificationRequest
import com.ralrovio.checkin.server.model.organization.ScheduleType
import com.ralrovio.checkin.server.model.organization.StatusNotificationType
import java.awt.image.BufferedImage
import java.io.File
import java.net.URI
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

/** Collects what a screen model emits from now on (its shared flows keep no replay). */
fun <T> Flow<T>.recorded(): List<T> = java.util.Collections.synchronizedList(mutableListOf<T>()).also { list ->
    CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) { collect { list += it } }
}

/**
 * Each read copies the synchronized list, which the collector keeps appending to from another
 * coroutine. The first event of type E is returned once one exists.
 */
inline fun <reified E> List<*>.awaitEvent(): E = awaitValue({ toList().filterIsInstance<E>() }) { it.isNotEmpty() }.first()

/** The ticket jobs, driven through the tickets screens' models against the backend stand-in. */
class TicketsTest {
    private val signedIn: SignedInStore = StandInBackend.signedInStore()
    private val deps = signedIn.deps
    private val repository = deps.checkInRepository
    private val store = signedIn.store

    init {
        useAppResources()
    }

    // The dashboard is handed over only when loading has finished and statuses exist, so tests
    // never act on an empty first state.
    private fun dashboard() = TicketsDashboardScreenModel(signedIn.user, store, repository, deps.organizationRepository, deps.pusherRepository)
        .also { model -> awaitValue<TicketsDashboardScreenModel.State>({ model.state.value }) { !it.loading && it.statuses.isNotEmpty() } }

    // Besides the QR code, the wait needs check-in statuses, which status changes and page checks
    // use.
    private fun summary(ticket: CheckInTicket) = TicketsSummaryScreenModel(
        ticket, store, signedIn.user, signedIn.organization, deps.pusherRepository, repository, deps.paymentsRepository,
        deps.organizationRepository, deps.deviceRepository, deps.utilRepository, deps.customerRepository,
    ).also { model -> awaitValue<TicketsSummaryScreenModel.State>({ model.state.value }) { it.qrCode != null && it.checkInStatuses.isNotEmpty() } } // the QR code is set with the ticket's first load

    // The ticket takes the store rate held by this store object at creation time.
    private fun newTicket(): CheckInTicket = runBlocking { repository.createTicket(store.id, store.taxes)!! }

    // The default email embeds nanoTime, so each customer gets a new email.
    private fun customer(email: String = "bo${System.nanoTime()}@mail.test") = runBlocking {
        deps.organizationRepository.createCustomer(Customer(storeId = store.id, name = "Bo Ray", phoneCode = "1", phoneNumber = "5550101", email = email))
    }

    /** A phone checked in through the intake form (skipped) and the manual test form, as the screens chain them. */
    private fun checkIn(ticket: CheckInTicket): CheckIn {
        val form = TicketsCheckInFormScreenModel(store, signedIn.organization, ticket, SMARTPHONE, DeviceTestTypes.MANUAL, repository)
        val formEvents = form.eventsFlow.recorded()
        // Skipping the intake form leads to the manual test form. Its event carries the check-in
        // and ticket that form is built from.
        form.onSkip()
        val toManual = formEvents.awaitEvent<TicketsCheckInFormScreenModel.Events.OnManualTestForm>()
        val manual = TicketsCheckinManualTestFormScreenModel(signedIn.user, store, toManual.checkIn, toManual.ticket, repository, deps.utilRepository)
        val events = manual.eventsFlow.recorded()
        // The deviceId x and the model typed here are read back by later tests and reports.
        manual.onFormChange(DeviceTest.Manual(deviceId = "x", deviceBrand = "Apple", deviceModel = "iPhone 13", deviceColor = "Blue", deviceIssues = "Cracked screen"))
        // onFinishForm is only called once the form allows saving.
        awaitValue({ manual.state.value.allowSaveTest }) { it }
        manual.onFinishForm()
        // single() fails unless the returned ticket holds exactly one check-in.
        return events.awaitEvent<TicketsCheckinManualTestFormScreenModel.Events.OnBack>().ticket.checkins.single()
    }

    /** The ticket with its check-ins, as the dashboard opens it. */
    private fun reloaded(ticket: CheckInTicket) = runBlocking { repository.getTicketByUuid(ticket.uuid) }

    /** Channel, address and text of each message the stand-in "sent" about [ticket]. */
    private fun sent(ticket: CheckInTicket) = Json.parseToJsonElement(StandInBackend.control("notifications")).jsonArray.map { it.jsonObject }
        .filter { it["ticketId"]?.jsonPrimitive?.intOrNull == ticket.id }.map { m -> listOf("channel", "to", "text").map { m[it]!!.jsonPrimitive.content } }

    private fun balanceDue(ticket: CheckInTicket) = runBlocking { repository.getTicketBalanceDue(ticket.id) }

    /** A screen drawn off-screen, driven through its semantics as a user clicks and types. */
    private class Screen(content: @androidx.compose.runtime.Composable () -> Unit) {
        val scene = ImageComposeScene(1600, 1000, content = content)
        /**
         * Rendering first brings the semantics tree up to date with the latest state. Nodes are
         * then gathered with merging on.
         */
        fun nodes(): List<SemanticsNode> = scene.render().let { scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(true) } }
        /**
         * Nodes without a Text property add nothing to the list.
         */
        fun texts() = nodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) }
        /** The [index]th control showing [text] (a button, or a field by its label). */
        fun node(text: String, index: Int = 0): SemanticsNode = awaitValue({
            // Only clickable or editable nodes count, so plain text with the same words is
            // skipped. The wait ends once the [index]th one exists.
            nodes().filter { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
                .filter { SemanticsActions.OnClick in it.config || SemanticsActions.SetText in it.config }.getOrNull(index)
        }) { it != null }!!
        /**
         * The click runs the node's OnClick action directly, without pointer input.
         */
        fun click(text: String, index: Int = 0) = node(text, index).config[SemanticsActions.OnClick].action!!.invoke()
        /**
         * SetText replaces the field's whole text with value.
         */
        fun type(label: String, value: String, index: Int = 0) = node(label, index).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
    }

    @Test
    fun newTicketWithItsCustomer() {
        val dashboard = dashboard()
        val events = dashboard.eventsFlow.recorded()
        // onNewOrder emits OnNewTicket carrying the created ticket, and the dashboard list must
        // then include it.
        dashboard.onNewOrder()
        val ticket = events.awaitEvent<TicketsDashboardScreenModel.Events.OnNewTicket>().ticket
        awaitValue({ dashboard.state.value.tickets.map { it.id } }) { ticket.id in it }

        val customer = customer()
        // Selecting the customer on the summary must save it on the ticket, checked by reloading
        // the ticket by uuid.
        summary(ticket).onSelectCustomer(customer)
        awaitValue({ runBlocking { repository.getTicketByUuid(ticket.uuid) } }) { it.customerId == customer.id }
    }

    @Test
    fun intakeAndManualTestFormSaveACheckIn() {
        val ticket = newTicket()
        val checkIn = checkIn(ticket)
        val stored = runBlocking { repository.getCheckInsByTicketId(ticket.id) }.single()
        assertEquals(checkIn.id, stored.id)
        // The model typed in the manual form is stored on the check-in's one test.
        assertEquals("iPhone 13", runBlocking { deps.deviceRepository.getDeviceTest(checkIn.tests.single().id) }?.deviceModel)
    }

    @Test
    fun intakeFormSendsATestablePhoneToItsConnectionAndALaptopToTheManualForm() {
        val ticket = newTicket()
        /** Fills the drawn intake form: [clicks] are the texts of the buttons pressed, the last of each text found. */
        fun intake(deviceType: DeviceTypes, testType: DeviceTestTypes, vararg clicks: String): TicketsCheckInFormScreenModel.Events {
            // Every call builds a new form on the same ticket.
            val form = TicketsCheckInFormScreenModel(store, signedIn.organization, ticket, deviceType, testType, repository)
            val events = form.eventsFlow.recorded()
            val scene = ImageComposeScene(1600, 1000) { form.CheckInForm() }
            clicks.forEach { text ->
                val buttons = awaitValue({
                    scene.render()
                    scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }.filter { node ->
                        SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text.substringBefore('#') }
                    }
                }) { it.isNotEmpty() }
                // The number after '#' picks a button, counting from the end when negative;
                // without '#' it is 0. Three No buttons with No#-2 give index 3 − 2 = 1, the
                // second-to-last.
                onUi { buttons[text.substringAfter('#', "0").toInt().let { if (it < 0) buttons.size + it else it }].config[SemanticsActions.OnClick].action!!.invoke() }
                // Rendering after each click lets the next lookup see the controls that click
                // revealed.
                scene.render()
            }
            // The typed answers (and a phone's back glass) as the form's other fields give them.
            form.onFormChange(form.state.value.checkInForm.copy(password = "4821", mainProblem = "No power", accessoriesLeft = "Charger", isBackGlassCracked = false))
            // onFinishForm waits until the form allows saving.
            awaitValue({ form.state.value.allowSaveTest }) { it }
            form.onFinishForm()
            scene.close()
            // The first event of any Events type tells where the form goes next.
            return events.awaitEvent<TicketsCheckInFormScreenModel.Events>()
        }
        /** The answer marked (drawn white, the other grey) to "can the device be tested?" in the read-only form of [checkIn]. */
        fun shownAnswer(checkIn: CheckIn): String {
            // The check-in's form is drawn read-only, on the UI thread.
            val scene = onUi { ImageComposeScene(1600, 1000) { CheckInFormComposable(checkIn.form!!, checkIn.testType, true, null) } }
            fun button(text: String) = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }
                .first { SemanticsActions.OnClick in it.config && it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == text } }.boundsInWindow
            // Red is sampled 4 px inside each button's left edge at its vertical centre, retried
            // until both readings pass 0.5 and the buttons are drawn. The brighter button is the
            // marked one; equal readings give neither.
            val (yes, no) = awaitValue({ onUi {
                val pixels = scene.render().toComposeImageBitmap().toPixelMap()
                listOf("Yes", "No").map { button(it) }.map { pixels[it.left.toInt() + 4, it.center.y.toInt()].red }
            } }) { it.all { red -> red > 0.5f } }
            onUi { scene.close() }
            return if (yes > no) "Yes" else if (no > yes) "No" else "neither"
        }
        // "Yes" to "can the device be tested?", then "No" to contact with liquids and to a previous repair (the last two "No").
        val iphone = intake(SMARTPHONE, DeviceTestTypes.IOS, "Yes#0", "No#-2", "No#-1")
        assertTrue(iphone is TicketsCheckInFormScreenModel.Events.OnDeviceConnection, "$iphone")
        // Yes sets both the flag and the text answer.
        assertEquals(true to "Yes", iphone.checkIn.form?.canYouTestTheDevice to iphone.checkIn.form?.canYouTestDevice)
        assertEquals("Yes", shownAnswer(iphone.checkIn))
        // An Android phone also needs its password type and colour.
        val android = intake(SMARTPHONE, DeviceTestTypes.ANDROID, "Yes#0", "Password code", "black", "No#-2", "No#-1")
        assertTrue(android is TicketsCheckInFormScreenModel.Events.OnDeviceConnection, "$android")
        // The colour clicked as black is stored capitalised as Black.
        assertEquals(DevicePasswordTypes.CODE to "Black", android.checkIn.form?.passwordType to android.checkIn.form?.color)
        // "Yes" corrected to "No", then the reason offered after it.
        val laptop = intake(DeviceTypes.LAPTOP, DeviceTestTypes.MANUAL, "Yes#0", "No#0", "No power", "No#-2", "No#-1")
        assertTrue(laptop is TicketsCheckInFormScreenModel.Events.OnManualTestForm, "$laptop")
        val form = laptop.checkIn.form!!
        // The reason clicked as No power is stored as No Power, and the two No answers as false.
        assertEquals(listOf(false, "No Power", false, false), listOf(form.canYouTestTheDevice, form.canYouTestDevice, form.wasDeviceInContactWithLiquids, form.wasDevicePreviouslyRepaired))
        assertEquals("No", shownAnswer(laptop.checkIn))
    }

    @Test
    fun summaryTotalsPaymentsRefundsAndStock() {
        runBlocking {
            // A stocked part that later reads show at 3 on the shelf, selling at 100.0, with tax.
            deps.inventoryRepository.bulkCreateInventoryItems(listOf(
                BulkInventoryItem(store.id, PARTS, "Screen 13", listOf("SKU-1"), "Screen", true, 3, 0, 40.0, 100.0, listOf(SMARTPHONE), listOf("Apple"), listOf("iPhone 13"), taxes = true)
            ))
        }
        // single() fails unless the search finds exactly this part.
        val item = runBlocking { repository.searchAllInventoryItemsForStore("Screen 13", store.id, 10, 0) }.single()
        val older = newTicket() // made before the store's rate is set: it has no rate of its own
        val ticket = newTicket()
        val model = summary(ticket)
        // The rate is validated from text, then saved as the store rate. The open ticket then
        // reads 10.0.
        model.onValidateTaxChange("10%")
        model.updateStoreTax()
        awaitValue({ model.state.value.ticket.taxes }) { it == 10.0 }
        // The balance follows the page's rule: the store's rate for the older ticket, and each item's share of the $10 off
        // and tax rounded: 99.99 takes 7.14, taxed 9.29; 40.00 untaxed takes 2.86. 139.28, as the page charges.
        runBlocking {
            repository.createOrUpdateInventoryItem(TicketInventoryItem(name = "Screen OLED", ticketId = older.id, sellingPrice = 99.99, taxable = true, storeId = store.id))
            repository.createOrUpdateInventoryItem(TicketInventoryItem(name = "Imported screen", ticketId = older.id, sellingPrice = 40.0, storeId = store.id))
            repository.updateCheckinTicket(older.copy(discountAmount = 10.0, discountType = CheckinDiscountTypes.AMOUNT))
        }
        // 99.99 − 7.14 = 92.85, and 10% of it is 9.285, rounded to 9.29. 92.85 + 9.29 = 102.14,
        // and 40.00 − 2.86 = 37.14. 102.14 + 37.14 = 139.28.
        assertEquals(139.28, balanceDue(older))

        // Adding the 100.0 taxed part gives 100 + 10% = 110.0 and takes one unit off the shelf,
        // from 3 to 2.
        model.onAddInventoryItem(item)
        awaitValue({ model.state.value.repairTotal }) { it == 110.0 }
        awaitValue({ runBlocking { repository.searchAllInventoryItemsForStore("Screen 13", store.id, 10, 0) }.single().onShelf }) { it == 2 }

        // 10% off the 100 subtotal is 10, leaving 90. Tax at 10% adds 9, for a repair total of 99.
        model.onHandleDiscount(true, CheckinDiscountTypes.PERCENT)
        model.changeDiscountAmount(10.0)
        model.saveDiscount()
        awaitValue({ model.state.value }) { it.repairTotal == 99.0 && it.discountSubtotal == 10.0 && it.taxTotal == 9.0 }
        awaitValue({ balanceDue(ticket) }) { it == 99.0 }

        // Paying 120 against 99 due sets the error flag. Paying 50 leaves 49 due.
        model.setMethodType(PaymentTypes.CASH, 120.0, 99.0, 0.0)
        assertTrue(model.state.value.showPaymentError, "paying more than the balance due is flagged")
        model.setMethodType(PaymentTypes.CASH, 50.0, 99.0, 0.0)
        assertEquals(49.0, model.state.value.paymentBalanceDue)
        model.onPay(null, 50.0, "")
        awaitValue({ balanceDue(ticket) }) { it == 49.0 }

        // The only transaction so far is the 50 cash payment. A 20 cash refund against it raises
        // the balance due from 49 to 69.
        val payment = runBlocking { repository.getTransactionItemsByTicket(ticket.id, 0, 10) }.single()
        model.setMethodType(PaymentTypes.CASH_REFUND, 20.0, 99.0, 50.0)
        model.onPay(payment.id, 20.0, "")
        awaitValue({ balanceDue(ticket) }) { it == 69.0 }

        // Removing the single item puts its unit back on the shelf, from 2 to 3.
        model.removeInventoryItem(model.state.value.ticketInventoryItems.single().id, 1)
        awaitValue({ runBlocking { repository.searchAllInventoryItemsForStore("Screen 13", store.id, 10, 0) }.single().onShelf }) { it == 3 }
    }

    @Test
    fun cardPaymentsWaitForStripe() {
        val ticket = newTicket()
        val model = summary(ticket)
        val screen = Screen { TicketsSummaryComposable(model) }
        model.setStripeAccountModal(true)
        // With no account the status is null, and the modal offers activation.
        assertEquals(null, awaitValue({ model.state.value }) { it.showCreateStripeAccountModal }.stripeStatus)
        awaitValue({ screen.texts() }) { "Create a Stripe account for this store to take card payments." in it && "Activate now" in it }
        // The modal says what each status means and what its button does, as the dashboard's Stripe modal does.
        runBlocking { deps.paymentsRepository.createStripeAccount(store.id, store.organizationId) }
        model.setStripeAccountModal(true)
        awaitValue({ screen.texts() }) { "Finish setting up the store's Stripe account." in it }

        // The store is marked active and ready through StandInBackend's control. The modal then
        // offers the Stripe dashboard.
        StandInBackend.control("store/${store.id}", """{"active":true,"stripeReady":true}""")
        model.setStripeAccountModal(true)
        awaitValue({ screen.texts() }) { "The store's Stripe account is ready to take card payments." in it && "Open Stripe dashboard" in it }
        screen.scene.close()
        // With the scene closed, a 25.0 card payment must produce an http payment URL.
        model.setMethodType(PaymentTypes.CARD, 25.0, 80.0, 0.0)
        model.onPay(null, 25.0, "")
        assertTrue(awaitValue({ model.state.value.urlStripePayment }) { it.isNotBlank() }.startsWith("http"))
    }

    @Test
    fun activityCommentWithAHashtag() {
        val model = summary(newTicket())
        // Only the first comment carries a hashtag.
        model.onCreateActivityComment("Screen replaced #warranty")
        model.onCreateActivityComment("Customer called")
        awaitValue({ model.state.value }) { it.totalHashtags == 1 && it.hashtags.map { h -> h.hashtag.removePrefix("#") } == listOf("warranty") }
        // Filtering by that hashtag leaves only the comment that carries it.
        model.onActivityFeedHashtag(model.state.value.hashtags.single().hashtag)
        awaitValue({ model.state.value.activityFeeds.filterIsInstance<TicketActivityFeed.Comment>().map { it.message } }) { it == listOf("Screen replaced #warranty") }
    }

    @Test
    fun eachHashtagIsListedOnceAndWrittenWithOneHash() {
        val model = summary(newTicket())
        val screen = Screen { TicketsSummaryComposable(model) }
        // #battery and #Battery count as one hashtag, so three are listed, not four.
        model.onCreateActivityComment("Ordered #battery from #supplier")
        model.onCreateActivityComment("Customer approved #quote for #Battery")
        val tags = awaitValue({ model.state.value.hashtags.map { it.hashtag } }) { "#quote" in it && "#supplier" in it }
        assertEquals(listOf("#battery", "#quote", "#supplier"), tags.map { it.lowercase() }.sorted())
        val texts = awaitValue({ screen.texts() }) { "#quote" in it }
        // the two comments travel side by side, so the stored hashtag is in the case of whichever came first
        assertTrue(texts.any { it.equals("#battery", ignoreCase = true) } && texts.none { it.startsWith("##") }, "$texts")
        screen.scene.close()
    }

    @Test
    fun changingACheckInStatusNotifiesTheCustomer() {
        val customer = customer()
        val ticket = newTicket().also { runBlocking { repository.updateCheckinTicket(it.copy(customerId = customer.id)) } }
        val checkIn = checkIn(ticket)
        val statuses = (runBlocking { repository.getCheckInStatuses(store.id) } as CheckInStatusesResult.Success).checkInStatuses
        // Any status other than the check-in's current one serves as the target.
        val ready = statuses.first { it.id != checkIn.statusId }
        runBlocking {
            // An enabled immediate email for that status.
            repository.createStatusNotification(CreateCheckInStatusNotificationRequest(ready.id, "Your phone is ready", "Ready", "", true,
                StatusNotificationType.CUSTOMER_EMAIL_IMMEDIATE, 0, ScheduleType.HOURS, true))
            // The second notification, with its flags false, is the disabled one that must never
            // be sent.
            repository.createStatusNotification(CreateCheckInStatusNotificationRequest(ready.id, "Switched off", "Ready", "", false,
                StatusNotificationType.CUSTOMER_SMS_IMMEDIATE, 0, ScheduleType.HOURS, false))
        }
        val dashboard = dashboard()
        awaitValue({ dashboard.state.value.tickets.map { it.id } }) { ticket.id in it }
        // The status is changed from the dashboard, not the summary page.
        dashboard.onChangeCheckinStatus(checkIn, ready, ticket.id)

        awaitValue({ runBlocking { repository.getCheckInsByTicketId(ticket.id) }.single().statusId }) { it == ready.id }
        // The wait ends on the customer's email and the enabled message. The disabled text must
        // not be in the same record.
        val sent = awaitValue({ StandInBackend.control("notifications") }) { it.contains(customer.email!!) && it.contains("Your phone is ready") }
        assertTrue("Switched off" !in sent, "a disabled notification is not sent")
    }

    @Test
    fun dashboardSearchesFiltersAndPages() {
        // Twelve tickets make a first page of 10 out of 12 rows. Fetching more must list all 12.
        val tickets = List(12) { newTicket() }
        // Ticket 0 becomes an invoice, the only ticket the INVOICE filter keeps.
        runBlocking { repository.convertTicketOrderToInvoice(store.id, tickets[0].id) }
        val dashboard = dashboard()
        awaitValue({ dashboard.state.value }) { it.tickets.size == 10 && it.totalRows == 12 }
        dashboard.onFetchMoreItems()
        awaitValue({ dashboard.state.value.tickets.map { it.id }.toSet() }) { it == tickets.map { it.id }.toSet() }

        dashboard.onPaymentStatusFilter(listOf(CheckinPaymentStatus.INVOICE))
        awaitValue({ dashboard.state.value.tickets.map { it.id } }) { it == listOf(tickets[0].id) }
        dashboard.onPaymentStatusFilter(emptyList())
        // The search for ticket 5's uuid survives onResetFilters: only ticket 5 remains.
        dashboard.onSearch(tickets[5].uuid)
        dashboard.onResetFilters()
        awaitValue({ dashboard.state.value.tickets.map { it.id } }) { it == listOf(tickets[5].id) }
    }

    @Test
    fun digitalTicketIsSentByEmailAndSms() {
        val customer = customer()
        val ticket = newTicket()
        val model = summary(ticket)
        model.onSelectCustomer(customer)
        awaitValue({ model.state.value.selectedCustomer }) { it == customer }
        // handleSendPaymentLink(true, SHARE) comes before sending. Sending then posts one email
        // and one SMS to the customer.
        model.handleSendPaymentLink(true, DigitalTicketOrigin.SHARE)
        model.onSendDigitalTicket(model.state.value.urlTicketDigital)

        val sent = awaitValue({ sent(ticket) }) { it.size == 2 }
        // The SMS number joins + with the phone code and number: 1 and 5550101 give +15550101.
        assertEquals(listOf("EMAIL" to customer.email, "SMS" to "+15550101"), sent.map { it[0] to it[1] })
        assertTrue(sent.all { "/tickets/${ticket.uuid}/status" in it[2] }, sent.toString())
        // The feed logs a LinkShared entry with the customer's email.
        awaitValue({ model.state.value.activityFeeds.filterIsInstance<TicketActivityFeed.LinkShared>().map { it.email } }) { it == listOf(customer.email) }
    }

    @Test
    fun statusPageShowsTheCheckInsCurrentStatus() {
        val ticket = newTicket()
        val checkIn = checkIn(ticket)
        val model = summary(reloaded(ticket))
        // page fetches the digital ticket URL on every call, so each check sees the current
        // status.
        val page = { URI(model.state.value.urlTicketDigital).toURL().readText() }
        val current = model.state.value.checkInStatuses.first { it.id == checkIn.statusId }
        // The page shows the ticket uuid, the model typed at check-in, and the current status name
        // in bold.
        assertTrue(page().let { ticket.uuid in it && "iPhone 13" in it && "<b>${current.name}</b>" in it }, page())

        // Changing to Ready for Pickup must make the page show that name in bold.
        model.onChangeCheckinStatus(checkIn, model.state.value.checkInStatuses.first { it.name == "Ready for Pickup" })
        awaitValue(page) { "<b>Ready for Pickup</b>" in it }
    }

    @Test
    fun labelPdfAndReceiptArePrinted() {
        val dir = Files.createTempDirectory("printer").toFile()
        System.setProperty("checkin.printer.dir", dir.path)
        // Printer settings are emptied first, so the first label request finds no printer and only
        // sends a notification.
        deps.utilRepository.setPrinterSettings(emptyList())
        val ticket = newTicket()
        val checkIn = checkIn(ticket)
        val model = summary(reloaded(ticket))
        val events = model.eventsFlow.recorded()
        model.onPrintCheckinLabel(checkIn)
        events.awaitEvent<TicketsSummaryScreenModel.Events.Notification>()
        assertTrue(dir.list().isNullOrEmpty(), "nothing prints without a saved printer")

        val printer = Printers.lookPrinters(true).single()
        // One saved printer per type (label, PDF and ticket), all on the single printer found.
        deps.utilRepository.setPrinterSettings(listOf(PrinterType.LABEL, PrinterType.PDF, PrinterType.TICKET).map {
            Printer(printer.id, it, printer.name, alias = it.name, printNumber = 1, default = true)
        })
        // Each file becomes its name after the last '-' with its PDF text, sorted by that name. A
        // file that cannot be read yet yields an empty list until it can.
        val printed = { runCatching { dir.listFiles()!!.map { f -> f.name.substringAfterLast('-') to Loader.loadPDF(f).use { PDFTextStripper().getText(it) } }.sortedBy { it.first } }.getOrDefault(emptyList()) }
        model.onPrintCheckinLabel(checkIn)
        awaitValue(printed) { it.size == 1 }
        model.onPrintPdf(checkIn)
        awaitValue(printed) { it.size == 2 }
        model.onPrintReceipt()
        // The label and the PDF both end in label.pdf, so the sort does not fix their order. Both
        // are checked the same way.
        val (label, pdf, receipt) = awaitValue(printed) { it.size == 3 }
        assertEquals(listOf("label.pdf", "label.pdf", "ticket.pdf"), listOf(label, pdf, receipt).map { it.first })
        assertTrue(listOf(label, pdf).all { "Id: ${checkIn.uuid.uppercase()}" in it.second }, label.second)
        assertTrue("Uuid: ${ticket.uuid}" in receipt.second && "/tickets/${ticket.uuid}/status" in receipt.second, receipt.second)
        deps.utilRepository.setPrinterSettings(emptyList()) // later check-ins print no labels
    }

    @Test
    fun cameraPhotoAndPickedFileJoinTheActivityFeed() {
        val model = summary(newTicket())
        // The camera preview must exist before a photo is snapped. The upload must end with one
        // UPLOADED file.
        model.onOpenPhotoCapture()
        awaitValue({ model.state.value.previewCamera }) { it != null }
        model.onSnapPhoto()
        model.uploadSnapPhotos()
        awaitValue({ model.state.value.localFilesActivityFeed.map { it.status } }) { it == listOf(FileStatus.UPLOADED) }

        // An 8 × 8 PNG is written under Resources.temp. It is uploaded twice, once under a .gif
        // name, and both uploads must reach UPLOADED.
        val picked = File(Resources.temp, "picked.png").apply { parentFile.mkdirs(); ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        val events = model.eventsFlow.recorded()
        model.onUploadFiles(listOf(FileData(picked.name, picked.path, picked.readBytes(), 0.01, "png"), FileData("clip.gif", picked.path, picked.readBytes(), 0.01, "gif")))
        events.awaitEvent<TicketsSummaryScreenModel.Events.Notification>()
        awaitValue({ model.state.value.localFilesActivityFeed.map { it.status } }) { it == listOf(FileStatus.UPLOADED, FileStatus.UPLOADED) }

        model.onCreateActivityComment("Before repair")
        // After the comment the feed must hold exactly one Photo entry with two photos. Each photo
        // must load as an image, and one must match the picked file byte for byte.
        val photos = awaitValue({ model.state.value.activityFeeds.filterIsInstance<TicketActivityFeed.Photo>() }) { it.singleOrNull()?.photos?.size == 2 }.single().photos
        assertTrue(photos.any { URI(it.fileUrl).toURL().readBytes().contentEquals(picked.readBytes()) })
        assertTrue(photos.all { ImageIO.read(URI(it.fileUrl).toURL()) != null })

        // The photo is fetched for its preview, and Download saves it where the user chose.
        val photo = photos.first { URI(it.fileUrl).toURL().readBytes().contentEquals(picked.readBytes()) }
        // photoFiles gets a local copy of the photo for its preview, and that copy matches the
        // picked file.
        assertTrue(File(awaitValue({ model.state.value.photoFiles.find { it.fileId == photo.id } }) { it != null }!!.filePath).readBytes().contentEquals(picked.readBytes()))
        val saved = File(Files.createTempDirectory("photos").toFile(), "photo.png")
        // The photo is chosen before Download, which writes it to the given path.
        model.selectActivityPhotoFileDownload(photo)
        model.onDownloadPhotoFile(saved.path)
        assertTrue(awaitValue({ saved.takeIf { it.isFile }?.readBytes() }) { it != null }!!.contentEquals(picked.readBytes()))
    }

    @Test
    fun imeiCorrectionIsSavedAndLogged() {
        val ticket = newTicket()
        val checkIn = checkIn(ticket)
        val test = checkIn.tests.single()
        val model = summary(reloaded(ticket))
        // The new IMEI becomes the test's deviceId.
        model.onUpdateImei(test.id, "356789012345678", DeviceTestTypes.MANUAL, checkIn)
        awaitValue({ runBlocking { deps.deviceRepository.getDeviceTest(test.id) }?.deviceId }) { it == "356789012345678" }
        val logged = awaitValue({ model.state.value.activityFeeds.filterIsInstance<TicketActivityFeed.SerialNumber>() }) { it.isNotEmpty() }.single()
        // A SerialNumber entry is logged from the old id, upper-cased, to the new one.
        assertEquals(test.deviceId?.uppercase() to "356789012345678", logged.deviceImeiNumberOld to logged.deviceImeiNumberEnd)
        // The state's check-in carries the new id too.
        assertEquals("356789012345678", model.state.value.checkins.single().tests.single().deviceId)
    }

    @Test
    fun correctedImeiOfAPhoneTestStaysInItsField() {
        val ticket = newTicket()
        val old = "490154203237518"
        val checkIn = CheckIn(storeId = store.id, ticketId = ticket.id, deviceType = SMARTPHONE, deviceTestType = DeviceTestTypes.ANDROID)
        // An Android test created directly, with the old number as both deviceId and IMEI.
        val testId = runBlocking { repository.createCheckInTest(signedIn.user.id, checkIn, DeviceTest.Android(storeId = store.id, deviceId = old,
            deviceBrand = "samsung", deviceModel = "SM-S911B", deviceBasicInfo = DeviceBasicInfo(imei = old))) }.testId!!
        val model = summary(reloaded(ticket))
        val screen = Screen { TicketsSummaryComposable(model) }
        // Only editable fields count, so the IMEI is read from its field and not from plain
        // labels.
        fun fields() = screen.nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text }
        awaitValue(::fields) { old in it }
        model.onUpdateImei(testId, "490154203237526", DeviceTestTypes.ANDROID, model.state.value.checkins.single())
        awaitValue({ runBlocking { deps.deviceRepository.getDeviceTest(testId) }?.deviceId }) { it == "490154203237526" }
        // After the update the field shows the new IMEI, and the old one appears in no field.
        awaitValue(::fields) { "490154203237526" in it && old !in it }
        screen.scene.close()
    }

    @Test
    fun testPreviewListsTheFailedManualTests() {
        val ticket = newTicket()
        val checkIn = CheckIn(storeId = store.id, ticketId = ticket.id, deviceType = SMARTPHONE, deviceTestType = DeviceTestTypes.IOS)
        // Speaker and vibrator are DAMAGED and lcd is PASS, so only the first two are listed.
        runBlocking { repository.createCheckInTest(signedIn.user.id, checkIn, DeviceTest.IOS(storeId = store.id, deviceId = "353918101234567", deviceBrand = "Apple",
            deviceModel = "iPhone 11", deviceManualDiagnosticsInfo = DeviceManualDiagnosticsInfo(speaker = "DAMAGED", lcd = "PASS", vibrator = "DAMAGED"))) }
        val saved = reloaded(ticket)
        // The preview is built from the reloaded ticket's single check-in.
        val preview = TicketsDeviceTestPreviewScreenModel(store, saved, saved.checkins.single(), repository, deps.deviceRepository, deps.deviceDataRepository, null, false)
        // The preview reads GoToSettings and the other values from composition locals. The actions
        // do nothing because the test never navigates.
        val settings = object : VoyagerComponent.GoToSettings {
            override val pushChangeStore: () -> Unit @Composable get() = {}
            override val pushStatusSettings: () -> Unit @Composable get() = {}
            override val pushAccountSettings: () -> Unit @Composable get() = {}
            override val pushPrintingSettings: () -> Unit @Composable get() = {}
            override val pushTerminalSettings: () -> Unit @Composable get() = {}
        }
        val screen = Screen {
            CompositionLocalProvider(
                LocalUser provides signedIn.user, LocalStore provides store, LocalOrganization provides signedIn.organization,
                LocalTotalStores provides 1, LocalAppVersion provides "test", LocalLogOut provides {}, LocalReportBug provides {}, LocalGoToSettings provides settings,
            ) { preview.TicketsDeviceTestPreviewComposable {} }
        }
        val texts = awaitValue({ screen.texts() }) { "• Speaker: DAMAGED" in it }
        assertTrue("• Vibrator: DAMAGED" in texts && texts.none { it.startsWith("• Lcd") }, "$texts")
        screen.scene.close()
    }

    @Test
    fun bulkArchiveMovesCheckedTicketsToTheArchive() {
        val (kept, first, second) = List(3) { newTicket() }
        val dashboard = dashboard()
        val screen = Screen { TicketsDashboardComposable(dashboard) }
        awaitValue({ dashboard.state.value.tickets.size }) { it == 3 }
        // Two tickets are checked, so the button reads Archive (2).
        dashboard.state.value.tickets.filter { it.id != kept.id }.forEach(dashboard::onCheck)
        screen.click("Archive (2)")
        // Only the kept ticket stays listed, and the total drops to 1.
        awaitValue({ dashboard.state.value }) { it.tickets.map { t -> t.id } == listOf(kept.id) && it.totalRows == 1 }
        // The ticks go with the archived rows, and so does the button that would archive them again.
        awaitValue({ dashboard.state.value.checkedRows.isEmpty() && screen.texts().none { it.startsWith("Archive (") } }) { it }
        screen.scene.close()

        val archive = TicketsArchivedDashboardScreenModel(signedIn.user, store, repository)
        val archived = Screen { TicketsArchivedDashboardComposable(archive) }
        awaitValue({ archive.state.value.tickets.map { it.id }.toSet() }) { it == setOf(first.id, second.id) }
        // Checking one archived ticket makes the button read Restore (1).
        archive.onCheck(archive.state.value.tickets.first { it.id == first.id })
        archived.click("Restore (1)")
        awaitValue({ archive.state.value.tickets.map { it.id } }) { it == listOf(second.id) }
        awaitValue({ archive.state.value.checkedRows.isEmpty() && archived.texts().none { it.startsWith("Restore (") } }) { it }
        archived.scene.close()
        val reopened = dashboard()
        // A new dashboard lists the kept ticket and the restored one.
        awaitValue({ reopened.state.value.tickets.map { it.id }.toSet() }) { it == setOf(kept.id, first.id) }
    }

    @Test
    fun archivedTicketsAreSearchedAndAClearedSearchListsThemAll() {
        val park = runBlocking { deps.organizationRepository.createCustomer(Customer(storeId = store.id, name = "John Park", phoneCode = "1", phoneNumber = "5550202",
            email = "jp${System.nanoTime()}@mail.test")) }
        val tickets = List(3) { newTicket() }
        runBlocking {
            // Ticket 1 gets the customer; then all three tickets are archived.
            repository.updateCheckinTicket(tickets[1].copy(customerId = park.id))
            repository.updateTicketsStatus(tickets.map { it.id }, CheckinTicketStatus.ARCHIVED)
        }
        val archive = TicketsArchivedDashboardScreenModel(signedIn.user, store, repository)
        awaitValue({ archive.state.value.tickets.map { it.id }.toSet() }) { it == tickets.map { it.id }.toSet() }
        // The lower-case search matches that customer's name, so only ticket 1 is found.
        archive.onSearch("park")
        awaitValue({ archive.state.value.tickets.map { it.id } }) { it == listOf(tickets[1].id) }
        // An empty search lists all three archived tickets again.
        archive.onSearch("")
        awaitValue({ archive.state.value.tickets.map { it.id }.toSet() }) { it == tickets.map { it.id }.toSet() }
    }

    @Test
    fun dashboardTableLoadsTheNextPageAndShowsEachTicketsTotal() {
        val tickets = List(11) { newTicket() }
        runBlocking { repository.createOrUpdateInventoryItem(TicketInventoryItem(name = "Screen", ticketId = tickets[3].id, sellingPrice = 120.0, storeId = store.id)) }
        val dashboard = dashboard()
        val screen = Screen { TicketsDashboardComposable(dashboard) }
        // Eleven tickets exceed the ten-row page, so all eleven upper-cased uuids showing means
        // the table fetched the next page itself.
        awaitValue({ screen.texts() }) { texts -> tickets.all { it.uuid.uppercase() in texts } }
        // Ticket 3's item total shows as 120.00, and the raw ORDER enum name never appears.
        assertTrue("120.00" in screen.texts() && CheckinPaymentStatus.ORDER.name !in screen.texts())
        screen.scene.close()
    }

    @Test
    fun tillMoneyInFromTheTicketsDashboard() {
        // orEmpty().first() fails the test if the store has no cash drawer.
        val drawer = runBlocking { deps.organizationRepository.getStoreCashDrawers(store.id) }.orEmpty().first()
        // The program's store carries the cash drawer chosen at sign-in.
        val dashboard = TicketsDashboardScreenModel(signedIn.user, store.copy(cashDrawerId = drawer.id), repository, deps.organizationRepository, deps.pusherRepository)
        val screen = Screen { TicketsDashboardComposable(dashboard) }
        screen.click("Manage till")
        screen.click("Money in")
        screen.type("Amount ($)", "50")
        screen.click("Submit")
        // A money in of 50 must leave 50.0 as the store's remainingInTill.
        awaitValue({ runBlocking { deps.organizationRepository.getStore(store.id) }.remainingInTill }) { it == 50.0 }
        screen.scene.close()
    }

    @Test
    fun customerIsEditedAndChangedOnTheTicketPage() {
        val customer = customer()
        val ticket = newTicket().also { runBlocking { repository.updateCheckinTicket(it.copy(customerId = customer.id)) } }
        val model = summary(reloaded(ticket))
        val screen = Screen { TicketsSummaryComposable(model) }
        screen.click("Edit")
        screen.type("First name", "Bo Ray Jr")
        screen.click("Save")
        // The edited name is saved on the customer, then shown on the page.
        awaitValue({ reloaded(ticket).customer?.name }) { it == "Bo Ray Jr" }
        awaitValue({ screen.texts() }) { "Bo Ray Jr" in it }
        screen.click("Change customer")
        awaitValue({ screen.texts() }) { "Bo Ray Jr" !in it }
        // Change customer detaches the customer, and customerId reads back as 0.
        assertEquals(0, awaitValue({ reloaded(ticket).customerId }) { it == 0 })
        screen.scene.close()
    }

    @Test
    fun ticketContactIsAddedAndEdited() {
        val ticket = newTicket()
        val model = summary(ticket)
        model.handleContactForm(true)
        model.onSetContactQuery("Luis Ruiz")
        // The contact's name is the text typed as the query.
        model.onSaveContact(TicketContact(name = model.state.value.contactInput, phoneCode = "1", phoneNumber = "5550303"))
        val saved = awaitValue({ reloaded(ticket).contact }) { it?.name == "Luis Ruiz" }!!
        // Saving the same contact with a new number edits it rather than adding another.
        model.onSaveContact(saved.copy(phoneNumber = "5550404"))
        awaitValue({ reloaded(ticket).contact?.phoneNumber }) { it == "5550404" }
        // After that save, the same contact stays selected and the form is closed.
        awaitValue({ model.state.value.selectedContact?.id to model.state.value.showContactForm }) { it == saved.id to false }
        // Each save logs one Contact entry in the feed, two in all.
        awaitValue({ model.state.value.activityFeeds.filterIsInstance<TicketActivityFeed.Contact>().size }) { it == 2 }
    }

    @Test
    fun quickItemAndTaxRateFromTheCart() {
        val ticket = newTicket()
        val model = summary(ticket)
        val screen = Screen { TicketsSummaryComposable(model) }
        screen.click("+ Item")
        screen.type("Item", "Back glass")
        screen.type("Price", "80")
        // index 1 picks the second Save control found.
        screen.click("Save", index = 1)
        awaitValue({ runBlocking { repository.getInventoryItemsByTicket(ticket.id, 0, 10) }.map { it.name to it.price } }) { it == listOf("Back glass" to 80.0) }

        screen.type("Tax rate", "8")
        // index 2 picks the third Save control found; Okay then confirms the rate.
        screen.click("Save", index = 2)
        screen.click("Okay")
        awaitValue({ reloaded(ticket).taxes }) { it == 8.0 }
        // The rate is saved on the store as well as on the ticket.
        assertEquals(8.0, runBlocking { deps.organizationRepository.getStore(store.id) }.taxes)
        // 80 plus 8% tax is 86.4.
        awaitValue({ model.state.value.repairTotal }) { it == 86.4 }
        screen.scene.close()
    }

    @Test
    fun digitalTicketDialogRefusesABadEmail() {
        val customer = customer()
        val model = summary(newTicket().also { runBlocking { repository.updateCheckinTicket(it.copy(customerId = customer.id)) } }.let(::reloaded))
        val screen = Screen { TicketsSummaryComposable(model) }
        screen.click("Send digital ticket")
        // bo@ fails validation: Submit is disabled and the error text shows.
        screen.type("Customer email address", "bo@")
        awaitValue({ model.state.value.isValidEmail }) { it == ErrorStatus.FAIL }
        assertTrue(SemanticsProperties.Disabled in screen.node("Submit").config && "Enter a valid email" in screen.texts())
        // A full address passes validation.
        screen.type("Customer email address", "bo@mail.test")
        awaitValue({ model.state.value.isValidEmail }) { it == ErrorStatus.SUCCESS }
        screen.scene.close()
    }

    @Test
    fun checkInReportIsWrittenThenPrintedAndDownloaded() {
        val dir = Files.createTempDirectory("report").toFile()
        // The printer writes into a subfolder, so the downloaded report and the printed one never
        // share a directory.
        System.setProperty("checkin.printer.dir", File(dir, "printer").path)
        val ticket = newTicket()
        val checkIn = checkIn(ticket)
        // A 120.0 item tied to the check-in, which the report must list and total.
        runBlocking { repository.createOrUpdateInventoryItem(TicketInventoryItem(ticketId = ticket.id, storeId = store.id, checkinId = checkIn.id, description = "Screen", price = 120.0)) }
        val model = summary(reloaded(ticket))
        val events = model.eventsFlow.recorded()
        model.onDownloadReport(checkIn, File(dir, "report.pdf").path)
        events.awaitEvent<TicketsSummaryScreenModel.Events.Notification>()
        val text = Loader.loadPDF(File(dir, "report.pdf")).use { PDFTextStripper().getText(it) }
        // The report shows the upper-cased check-in uuid, the model typed at check-in, the item
        // and a total of 120.00.
        assertTrue(listOf("Id: ${checkIn.uuid.uppercase()}", "Device Model: iPhone 13", "Screen", "Total: 120.00").all { it in text }, text)
        model.onPrintReport(checkIn)
        // Printing writes exactly one file, ending in report.pdf.
        awaitValue({ File(dir, "printer").list().orEmpty().toList() }) { it.singleOrNull()?.endsWith("report.pdf") == true }
    }

    @Test
    fun nextPageOfTicketsGoesBelowTheRowsShown() {
        // 21 archived and 11 active tickets fill a first page of 20 and one of 10 respectively.
        val archived = List(21) { newTicket() }
        runBlocking { repository.updateTicketsStatus(archived.map { it.id }, CheckinTicketStatus.ARCHIVED) }
        List(11) { newTicket() }
        val dashboard = dashboard()
        val archive = TicketsArchivedDashboardScreenModel(signedIn.user, store, repository)
        val shown = awaitValue({ dashboard.state.value.tickets.map { it.id } }) { it.size == 10 }
        val shownArchived = awaitValue({ archive.state.value.tickets.map { it.id } }) { it.size == 20 }
        dashboard.onFetchMoreItems()
        archive.onFetchMoreItems()
        // Each next page adds rows after those already shown; the first rows keep their place.
        assertEquals(shown, awaitValue({ dashboard.state.value.tickets.map { it.id } }) { it.size == 11 }.take(10))
        assertEquals(shownArchived, awaitValue({ archive.state.value.tickets.map { it.id } }) { it.size == 21 }.take(20))
    }

    @Test
    fun moreActivityAfterANewCommentBringsTheOlderEntries() {
        val ticket = newTicket()
        // Ten comments, Note 0 to Note 9, written straight to the repository.
        runBlocking { repeat(10) { repository.createTicketActivityFeed(TicketActivityFeed.Comment(id = 0, storeId = store.id, ticketId = ticket.id,
            createdAt = kotlinx.datetime.Clock.System.now(), createdBy = signedIn.user.id, message = "Note $it")) } }
        val model = summary(ticket)
        val comments = { model.state.value.activityFeeds.filterIsInstance<TicketActivityFeed.Comment>().map { it.message } }
        awaitValue(comments) { it.size == 10 }
        model.onCreateActivityComment("Latest")
        // After the new comment the list no longer holds Note 0.
        awaitValue(comments) { "Latest" in it && "Note 0" !in it }
        // Fetching more brings the older Note 0 back.
        model.fetchActivityFeed()
        awaitValue(comments) { "Note 0" in it }
    }

    @Test
    fun theIdTypedIntoTheManualTestIsSaved() {
        val ticket = newTicket()
        checkIn(ticket)
        // The deviceId x typed in checkIn's manual form is stored on the saved test.
        assertEquals("x", reloaded(ticket).checkins.single().tests.single().deviceId)
    }

    @Test
    fun addingATestToACheckInWithNoneOpensItsConnection() {
        val ticket = newTicket()
        val checkIn = CheckIn(storeId = store.id, ticketId = ticket.id, deviceType = SMARTPHONE, deviceTestType = DeviceTestTypes.IOS)
        // The check-in here has no tests.
        val preview = TicketsDeviceTestPreviewScreenModel(store, ticket, checkIn, repository, deps.deviceRepository, deps.deviceDataRepository, null, true)
        val events = preview.eventsFlow.recorded()
        preview.onAddNewTest()
        // onAddNewTest emits OnDeviceConnection for the check-in's IOS test type.
        assertEquals(DeviceTestTypes.IOS, events.awaitEvent<TicketsDeviceTestPreviewScreenModel.Events.OnDeviceConnection>().testType)
    }
}
