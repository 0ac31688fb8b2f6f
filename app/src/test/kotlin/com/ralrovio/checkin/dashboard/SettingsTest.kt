/*
 * Builds each settings component the way the dashboard does, on the UI thread through onUi. Each
 * component's model is then driven directly, or through an off-screen or image Compose scene. The
 * tests read store, user, check-in, terminal and printer data back from the repositories. All
 * components share one signed-in owner, one set of dependencies and one outputs list that gathers
 * every Output they send, so tests count Success or Error entries by type. Model calls return
 * before the backend answers, so each step is followed by an awaitValue poll on state or on stored
 * data.
 */
package com.ralrovio.checkin.dashboard

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import com.adcentral.client.model.core.StoreHolidayTypes
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.withDescendants
import com.ralrovio.checkin.text
import com.ralrovio.checkin.type
import com.ralrovio.checkin.dashboard.views.HolidaysComposable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StoreHolidayHour
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.ralrovio.checkin.OffScreen
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.dashboard.settings.account.AccountInfoSettingsComposable
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComposable
import androidx.compose.ui.semantics.SemanticsProperties
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.useAppResources
import com.ralrovio.checkin.base.user.uiControls.UserMenu
import com.ralrovio.checkin.checkIn.tickets.form.TicketsCheckInFormScreenModel
import com.ralrovio.checkin.checkIn.tickets.form.TicketsCheckinManualTestFormScreenModel
import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryScreenModel
import com.ralrovio.checkin.click
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComposable
import com.ralrovio.checkin.shown
import com.ralrovio.checkin.tickets.awaitEvent
import com.ralrovio.checkin.tickets.recorded
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.checkin.dashboard.settings.account.AccountInfoSettingsComponent
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComponent
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComponent
import com.ralrovio.checkin.dashboard.settings.terminal.TerminalSettingsComponent
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.settings.TestSmsInfo
import com.ralrovio.checkin.model.settings.TwilioSetting
import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.model.PrinterPaperSize
import com.ralrovio.checkin.model.PrinterType
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationsResult
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.checkin.server.model.organization.Meridian
import com.ralrovio.checkin.server.model.organization.StatusNotificationType
import com.ralrovio.checkin.server.model.organization.StoreHoursResult
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** The settings screens, built as DashboardComponentImpl builds them for its settings configurations. */
class SettingsTest {
    /**
     * Owner account, store and organization, used by every component built in this class.
     */
    private val owner = StandInBackend.signedInStore()
    private val deps = owner.deps
    /**
     * Gathers every Output of every component built in a test. It is never cleared within a test,
     * so each count includes that test's earlier outputs.
     */
    private val outputs = CopyOnWriteArrayList<Any>()
    /**
     * Each component gets its own lifecycle, which is resumed right after the context is created,
     * so the component starts in the resumed state.
     */
    private fun context() = LifecycleRegistry().let { DefaultComponentContext(it).also { _ -> it.resume() } }

    /**
     * The component is built on the UI thread and only its model is kept. The trailing empty
     * lambda fills the constructor's last parameter. The store argument lets a test pass a copy
     * with other details, such as another country.
     */
    private fun account(store: Store = owner.store) = onUi {
        AccountInfoSettingsComponent(owner.user, store, owner.organization, context(), object : AccountInfoSettingsComponent.Dependencies {
            override val userRepository = deps.userRepository
            override val organizationRepository = deps.organizationRepository
            override val pusherRepository = deps.pusherRepository
            override val output: (AccountInfoSettingsComponent.Output) -> Unit = { outputs += it }
        }) {}
    }.model

    /**
     * Reads the store as the backend holds it, not as any model shows it.
     */
    private fun storedStore() = runBlocking { deps.organizationRepository.getStore(owner.store.id) }

    @Test
    fun storeDetailsAreSavedOnlyWithAPhoneInTheForm() {
        val account = account()
        // Each save marks every field error as SUCCESS before onUpdateStore. Only the name and the
        // phone typed into the form differ between calls, so the phone decides whether an update
        // goes through.
        val save = { name: String, phone: String ->
            onUi {
                account.onStoreChange(account.state.value.storeForm.copy(name = name, phoneNumber = phone))
                listOf(account::onNameError, account::onEmailError, account::onAddressValidation, account::onCityError, account::onStateError).forEach { it(ErrorStatus.SUCCESS) }
                account.onUpdateStore()
            }
        }
        // Counts the Success outputs so far, one per accepted update.
        val saved = { outputs.filterIsInstance<AccountInfoSettingsComponent.Output.Success>().size }
        // the store has no phone yet: the one typed in the form is what counts
        save("Fix It Downtown", "5550101")
        awaitValue(saved) { it == 1 }
        assertEquals("Fix It Downtown" to "5550101", storedStore().let { it.name to it.phoneNumber })

        // The empty phone is expected to be refused. Traced: the first success is already in, No
        // Phone adds none, and Fix It Uptown adds the second.
        save("No Phone", "")
        save("Fix It Uptown", "5550199")
        // Waits for at least two successes and then asserts exactly two, so an extra success from
        // the empty-phone save would fail here.
        awaitValue(saved) { it >= 2 }
        assertEquals(2, saved())
        assertEquals("Fix It Uptown" to "5550199", storedStore().let { it.name to it.phoneNumber })
    }

    @Test
    fun profileIsSavedAndANewPhoneOnlyWithItsCode() {
        val account = account()
        val stored = { runBlocking { deps.userRepository.get() } }
        // The button label is resolved from the resources and used to find the node on screen.
        val update = MR.strings.settings_account_store_update.localized()
        OffScreen { AccountInfoSettingsComposable(account) }.use { screen ->
            val updateDisabled = { SemanticsProperties.Disabled in screen.node(update).config }
            // screen.type finds a field by its current text and replaces that text, so the owner's
            // names are expected to read Ann and Lee.
            screen.type("Lee", "Le")
            awaitValue({ account.state.value.user.lastName }) { it == "Le" }
            // With the last name shortened to Le, Update stays disabled. Lengthening it and
            // changing the first name enable the button.
            assertTrue(updateDisabled())
            screen.type("Le", "Leeds")
            screen.type("Ann", "Anna")
            awaitValue(updateDisabled) { !it }
            screen.click(update)
            awaitValue(stored) { it.firstName == "Anna" && it.lastName == "Leeds" }

            // a new number is saved only once the code sent to it is verified
            val phone = System.nanoTime().toString().takeLast(7)
            // Typing a new phone disables Update. The number can only be saved through Verify SMS
            // and the code dialog.
            screen.type(owner.user.phoneNumber, phone)
            awaitValue(updateDisabled) { it }
            screen.click(MR.strings.base_user_verify_sms.localized())
            val title = MR.strings.dashboard_phone_verify.localized()
            screen.node(title)
            // While the dialog is open, the stored phone is still the old one: sending the code
            // alone saves nothing.
            assertEquals(owner.user.phoneNumber, stored().phoneNumber)
            // The SMS code goes into the empty field after the dialog title, and the dialog's own
            // verify button is also looked up after the title.
            screen.type("", StandInBackend.lastSmsCode(), after = title)
            screen.click(MR.strings.dashboard_phone_verify_verify.localized(), after = title)
            awaitValue(stored) { it.phoneNumber == phone && it.isPhoneVerified }
            // The dialog closes once the phone is both saved and verified.
            awaitValue({ screen.shows(title) }) { !it }
        }
    }

    @Test
    fun testSmsNeedsTheStoresSmsAccount() {
        val account = account()
        // Country code, phone and message. The test SMS log is expected to hold the message
        // prefixed with test:.
        val test = TestSmsInfo("1", "5550123", "hello")
        // With empty account fields the send ends in an Error output and the snack stays hidden.
        onUi { account.onSendTestSms(TwilioSetting("", "", ""), test) }
        awaitValue({ outputs.filterIsInstance<AccountInfoSettingsComponent.Output.Error>() }) { it.isNotEmpty() }
        assertEquals(false, account.state.value.showTestSmsSnack)

        // With all three fields filled, the snack shows, the message is logged, and the three
        // values are saved on the store.
        onUi { account.onSendTestSms(TwilioSetting("AC1", "token", "MG1"), test) }
        awaitValue({ account.state.value.showTestSmsSnack }) { it }
        assertTrue("test: hello" in StandInBackend.control("sms-codes"))
        assertEquals(Triple("AC1", "token", "MG1"), storedStore().let { Triple(it.twilioAccountId, it.twilioAuthToken, it.twilioServiceId) })
    }

    @Test
    fun savedSmsAccountShowsVerifiedAndTheTestSmsIsConfirmed() {
        val account = account()
        OffScreen { AccountInfoSettingsComposable(account) }.use { screen ->
            screen.node("Twilio account not verified")
            screen.type("", "AC1", after = "Account SID")
            screen.type("", "token", after = "Auth token")
            screen.type("", "MG1", after = "Messaging service SID")
            screen.click("Save", after = "Messaging service SID")
            screen.node("Twilio account verified")
            screen.type("", "5550123", after = "Phone number")
            screen.type("", "hello there", after = "Message")
            screen.click("Send test SMS")
            screen.node("Test SMS sent")
            assertTrue("test: hello there" in StandInBackend.control("sms-codes"))
        }
    }

    @Test
    fun openingHoursAreCheckedAndSaved() {
        val account = account()
        // Hours come as one entry per weekday, seven in all.
        val loaded = awaitValue({ account.state.value.storeHours }) { it.size == 7 }
        onUi { account.setHoursEditMode(true) }
        val days = awaitValue({ account.state.value.storeHours }) { it !== loaded } // edit mode loads the hours again; edits wait for that answer
        // Monday, open from 9:00 to 5:30 PM. The opening meridian is left as loaded.
        val monday = days.first { it.day == 1 }.copy(isOpen = true, opensAtHour = 9, opensAtMinutes = 0, closesAtHour = 5, closesAtMinutes = 30, closesAtMeridian = Meridian.PM)
        // A missing closing hour is enough to turn allowUpdateHours off.
        onUi { account.onChangeConfig(monday.copy(closesAtHour = null)) }
        assertEquals(false, account.state.value.allowUpdateHours)
        onUi {
            // Monday's hours are copied to every day and then day 7 is closed. Storage should then
            // hold days 1 to 6 open and day 7 closed, and every open day closes PM.
            account.onCopyHourAll(true, monday)
            account.onChangeConfig(monday.copy(day = 7, isOpen = false))
            account.onSaveStoreHours()
        }
        // A Success output marks the save as finished before storage is read.
        awaitValue({ outputs.filterIsInstance<AccountInfoSettingsComponent.Output.Success>() }) { it.isNotEmpty() }
        val stored = (runBlocking { deps.organizationRepository.findStoreHours(owner.store.id) } as StoreHoursResult.Success).hours
        assertEquals((1..7).map { it to (it != 7) }, stored.sortedBy { it.day }.map { it.day to it.isOpen })
        assertEquals(listOf(Meridian.PM), stored.filter { it.isOpen }.map { it.closesAtMeridian }.distinct())
    }

    @Test
    fun holidaysAreAddedEditedAndDeleted() {
        val account = account()
        val stored = { runBlocking { deps.organizationRepository.getStoreHolidays() } }
        awaitValue({ account.state.value.storeHours }) { it.size == 7 } // the opening load (holidays, then hours) is in
        onUi { account.onSaveHoliday(StoreHolidayHour(name = "Christmas", month = 12, day = 25)) }
        // Exactly one holiday after the first save. Its id is reused for the edit and the delete.
        val saved = awaitValue({ account.state.value.storeHolidays }) { it.isNotEmpty() }.single()
        assertEquals(listOf("Christmas" to owner.store.id), stored().map { it.name to it.storeId })

        // Saving a copy with the same id edits in place, so storage keeps a single entry under
        // that id.
        onUi { account.onSaveHoliday(saved.copy(name = "Xmas")) }
        awaitValue({ account.state.value.storeHolidays.map { it.name } }) { it == listOf("Xmas") }
        assertEquals(listOf(saved.id to "Xmas"), stored().map { it.id to it.name })

        onUi { account.onDeleteHoliday(saved.id) }
        awaitValue({ account.state.value.storeHolidays }) { it.isEmpty() }
        assertEquals(emptyList(), stored())

        // through the card in edit mode: the name typed is drawn dark on the white card, and month, week and weekday are picked from the form's lists
        val card = onUi { ImageComposeScene(1200, 1000) { HolidaysComposable(true, {}, account.state.subscribeAsState().value.storeHolidays, account::onSearchHoliday, account::onSaveHoliday, account::onDeleteHoliday) } }
        // Opens the form for a new holiday.
        card.click(MR.strings.holiday_new_day.localized())
        // Types into the node whose text is Name.
        card.type("Thanksgiving") { it.text == "Name" }
        // the form fades in: wait for a frame with dark pixels on the name field's middle line
        awaitValue({
            onUi {
                // Renders a frame at the current time so the fade moves on between polls.
                val pixels = card.render(System.nanoTime()).toComposeImageBitmap().toPixelMap()
                // Looks for the last editable node holding the typed name. Until that node exists
                // the result is null and the poll goes on. Dark pixels are counted along its
                // middle row, 16 px in from each side.
                card.semanticsOwners.flatMap { it.rootSemanticsNode.withDescendants() }.lastOrNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "Thanksgiving" }?.boundsInWindow
                    ?.let { name -> (name.left.toInt() + 16 until name.right.toInt() - 16).count { x -> pixels[x, name.center.y.toInt()].let { it.red < 0.5f && it.green < 0.5f && it.blue < 0.5f } } }
            }
        }) { dark -> dark != null && dark > 0 }
        // Clicks each label in turn: the rule kind, then the month list and November, the week
        // list and Fourth, the weekday list and Thursday, then Save.
        listOf("Week and day", "Month", "November", "Week", "Fourth", "Weekday", "Thursday", "Save").forEach(card::click)
        // Stored as a DYNAMIC holiday with month 11, week 4 and weekday 4, so this form stores
        // Thursday as 4.
        awaitValue(stored) { holidays -> holidays.map { listOf(it.name, it.type, it.month, it.week, it.weekDay) } == listOf(listOf("Thanksgiving", StoreHolidayTypes.DYNAMIC, 11, 4, 4)) }
        // Closed on the UI thread, where the scene was built.
        onUi { card.close() }
    }

    @Test
    fun onlyAStatusNotInUseCanBeDeleted() {
        val settings = statusSettings()
        // Status ids as the backend holds them.
        val stored = { (runBlocking { deps.checkInRepository.getCheckInStatuses(owner.store.id) } as CheckInStatusesResult.Success).checkInStatuses.map { it.id } }
        // The statuses present before any change. Later steps compare list sizes against this
        // list.
        val initial = awaitValue({ settings.state.value.statuses }) { it.isNotEmpty() }
        onUi { settings.onCreateStatus() }
        // Once the list grows by one, the new status is taken as its last entry.
        val created = awaitValue({ settings.state.value.statuses }) { it.size == initial.size + 1 }.last()
        assertTrue(created.id in stored())
        // Waits until the immediate SMS setting in state belongs to the new status before editing
        // it.
        val sms = awaitValue({ settings.state.value.smsImmediateNotification }) { it.statusId == created.id }
        onUi { settings.setSMSImmediateNotification(sms.copy(enabled = true, text = "Ready")) }
        val notifications = { (runBlocking { deps.checkInRepository.findStatusNotifications(created.id) } as CheckInStatusNotificationsResult.Success).notifications }
        // A positive id shows that the notification was saved and its id came back.
        awaitValue({ settings.state.value.smsImmediateNotification.id }) { it > 0 }
        assertEquals(listOf(Triple(StatusNotificationType.CUSTOMER_SMS_IMMEDIATE, true, "Ready")), notifications().map { Triple(it.notificationType, it.enabled, it.text) })

        // A read-only status from the first load. allowDelete refuses it and onDeleteStatus only
        // sends an Error output.
        val fixed = initial.first { it.readOnly }
        assertEquals(false, runBlocking { settings.allowDelete(fixed.id) })
        onUi { settings.onDeleteStatus(fixed.id) }
        awaitValue({ outputs.filterIsInstance<StatusSettingsComponent.Output.Error>() }) { it.isNotEmpty() }
        // The refused delete leaves the status both stored and shown.
        assertTrue(fixed.id in stored() && fixed in settings.state.value.statuses)

        assertEquals(true, runBlocking { settings.allowDelete(created.id) })
        onUi { settings.onDeleteStatus(created.id) }
        awaitValue({ settings.state.value.statuses.map { it.id } }) { created.id !in it }
        assertTrue(created.id !in stored())
    }

    @Test
    fun statusIsRenamedRecolouredAndItsCheckInsMovedBeforeDeleting() {
        val stored = { (runBlocking { deps.checkInRepository.getCheckInStatuses(owner.store.id) } as CheckInStatusesResult.Success).checkInStatuses }
        // The first status that is not read-only. Two check-ins are put on it below, so deleting
        // it asks for a move first.
        val used = stored().first { !it.readOnly }
        val ticket = runBlocking { deps.checkInRepository.createTicket(owner.store.id, owner.store.taxes)!! }
        // Two manual-test check-ins on one ticket, both with this status. This is the count the
        // delete prompt reports as (2).
        repeat(2) { runBlocking { deps.checkInRepository.createCheckInTest(owner.user.id, CheckIn(ticketId = ticket.id, statusId = used.id), DeviceTest.Manual(deviceModel = "iPhone 13")) } }
        val settings = statusSettings()
        OffScreen { StatusSettingsComposable(settings) }.use { screen ->
            screen.click(used.name)
            screen.type(used.name, "On the Bench")
            screen.click("Save")
            // The rename is checked in storage, not only on screen.
            awaitValue({ stored().first { it.id == used.id }.name }) { it == "On the Bench" }
            screen.click("Colour")
            screen.click("CFFCF00")
            // The stored colour is compared as an Int.
            awaitValue({ stored().first { it.id == used.id }.color }) { it == 0xFFFFCF00.toInt() }
            // the customer notifications go out through the store's SMS account: the screen leads to the account details
            screen.click(MR.strings.settings_application_account_info.localized())
            // Exactly one GoToAccountDetails output, and it carries selectAccountInfo true.
            awaitValue({ outputs.filterIsInstance<StatusSettingsComponent.Output.GoToAccountDetails>().map { it.selectAccountInfo } }) { it == listOf(true) }

            // in use: Delete offers to move its check-ins to another status first
            screen.click("Delete")
            // Any other status can serve as the target. It is picked by name among the options
            // after the prompt text.
            val target = stored().first { it.id != used.id }
            screen.click(target.name, after = "Move its check-ins (2) to another status, then delete it.")
            screen.click("Move check-ins")
            // Both check-ins end up on the target status.
            awaitValue({ runBlocking { deps.checkInRepository.getCheckInsByTicketId(ticket.id) }.map { it.statusId } }) { it == listOf(target.id, target.id) }
            // the move reloads the list and selects its first status twice over: select again once the list has settled (1 s unchanged)
            var list: Any? = null
            var since = 0L
            // Each new list instance restarts the clock. The poll ends once the same instance has
            // stayed for a second.
            awaitValue({ settings.state.value.statuses }) { if (it !== list) { list = it; since = System.currentTimeMillis() }; System.currentTimeMillis() - since >= 1_000 }
            screen.click("On the Bench")
            screen.click("Delete")
            // With no check-ins left on it, Delete removes the status without a move.
            awaitValue({ stored().map { it.id } }) { used.id !in it }
        }
    }

    @Test
    fun terminalReadersArePairedEditedAndTakeATicketPayment() {
        val terminal = onUi {
            TerminalSettingsComponent(owner.user, owner.store, owner.organization, context(), object : TerminalSettingsComponent.Dependencies {
                override val checkInRepository = deps.checkInRepository
                override val output: (TerminalSettingsComponent.Output) -> Unit = { outputs += it }
            })
        }.model
        // The terminals must finish loading before the first save.
        awaitValue({ terminal.state.value.loadingTerminals }) { !it }
        // Before the store is set up for card terminals, saving a reader shows the terminal error.
        onUi { terminal.onSaveTerminal("Front desk", "pair-1") }
        awaitValue({ terminal.state.value.showTerminalError }) { it }

        // sold with a card terminal: the user menu offers the readers
        StandInBackend.control("store/${owner.store.id}", """{"active":true,"stripeReady":true,"deviceTerminal":true}""")
        // Read after the change, so the menu and the later ticket see the new flags.
        val store = storedStore()
        val opened = CopyOnWriteArrayList<String>()
        val menu = ImageComposeScene(400, 600) {
            UserMenu(owner.user, store, owner.organization, 1, appVersion = "test", onLogOut = {}, onTerminalSettings = { opened += "terminal" }, onReportBug = {}, showStatusAutomation = true)
        }
        // Opens the menu by its current-store label and picks Terminal. The callback records that
        // the terminal settings were opened.
        menu.click("Tienda actual:")
        menu.click("Terminal")
        awaitValue({ opened.toList() }) { it == listOf("terminal") }
        menu.close()

        val stored = { runBlocking { deps.checkInRepository.getTerminalReaders(owner.store.id) }.map { it.name to it.defaultReader }.toSet() }
        // The same save now adds the reader.
        onUi { terminal.onSaveTerminal("Front desk", "pair-1") }
        awaitValue({ terminal.state.value.terminalReaders.size }) { it == 1 }
        onUi { terminal.onSaveTerminal("Back office", "pair-2") }
        val back = awaitValue({ terminal.state.value.terminalReaders }) { it.size == 2 }.first { it.name == "Back office" }
        // Selects the second reader, then renames it Workshop and makes it the default. Front desk
        // stays non-default.
        onUi { terminal.selectTeminalReader(back); terminal.updateTerminal("Workshop", true) }
        awaitValue(stored) { it == setOf("Front desk" to false, "Workshop" to true) }
        // Marks Front desk for deletion and then deletes it.
        onUi { terminal.handleReaderToDelete(terminal.state.value.terminalReaders.first { it.name == "Front desk" }); terminal.deleteTerminal() }
        awaitValue(stored) { it == setOf("Workshop" to true) }

        // A ticket with no tax and one non-taxable item selling at 120.0, so the balance due
        // starts at 120.0.
        val ticket = runBlocking {
            deps.checkInRepository.createTicket(store.id, 0.0)!!.also {
                deps.checkInRepository.createOrUpdateInventoryItem(TicketInventoryItem(name = "Screen", ticketId = it.id, unitPrice = 40.0, sellingPrice = 120.0, taxable = false, storeId = store.id))
            }
        }
        useAppResources() // the ticket page's resources, as the program's start sets them
        val summary = TicketsSummaryScreenModel(
            ticket, store, owner.user, owner.organization, deps.pusherRepository, deps.checkInRepository, deps.paymentsRepository,
            deps.organizationRepository, deps.deviceRepository, deps.utilRepository, deps.customerRepository,
        )
        // The single reader left after the deletions is offered on the ticket page.
        val reader = awaitValue({ summary.state.value.terminalReaders }) { it.isNotEmpty() }.single()
        // Pays the full 120.0 by card through that reader.
        summary.setMethodType(PaymentTypes.CARD, 120.0, 120.0, 0.0)
        summary.handleTerminalReader(reader)
        summary.handleTerminalPaymentModal("120.0")
        // A payment intent id shows the charge was sent to the reader. The control call then
        // completes the payment on the backend.
        awaitValue({ summary.state.value.terminalPaymentIntentId }) { it != null }
        StandInBackend.control("terminal/${reader.id}/pay", "{}")
        // A balance of zero shows the payment reached the ticket.
        awaitValue({ runBlocking { deps.checkInRepository.getTicketBalanceDue(ticket.id) } }) { it == 0.0 }
    }

    /**
     * Status settings on the UI thread with statusId 0 and no check-in, reporting to the shared
     * outputs list.
     */
    private fun statusSettings() = onUi {
        StatusSettingsComponent(
            user = owner.user, store = owner.store, organization = owner.organization, statusId = 0, checkInId = null, context = context(),
            dependencies = object : StatusSettingsComponent.Dependencies {
                override val checkInRepository = deps.checkInRepository
                override val output: (StatusSettingsComponent.Output) -> Unit = { outputs += it }
            },
        )
    }.model

    private fun printing(): PrintSettingsComponent.Model {
        // Clears the saved printers first, so each printing test starts with none.
        deps.utilRepository.setPrinterSettings(emptyList())
        return onUi {
            PrintSettingsComponent(owner.user, owner.store, owner.organization, context(), object : PrintSettingsComponent.Dependencies {
                override val checkInRepository = deps.checkInRepository
                override val utilRepository = deps.utilRepository
                override val organizationRepository = deps.organizationRepository
                override val output: (PrintSettingsComponent.Output) -> Unit = { outputs += it }
            })
        }.model.also { runBlocking { it.onLookPrinters() } }
    }

    @Test
    fun aPrinterIsSavedOnceAndCanBeAddedAgainAfterRemoval() {
        val printing = printing()
        val found = printing.state.value.foundPrinters
        // Selects every found printer and adds them. It is run twice to check that a second add
        // stores no duplicate.
        val add = { onUi { printing.setSelectedPrinters(found); printing.onSetNewPrinters() } }
        add()
        add()
        // After two adds, each found printer is stored once.
        assertEquals(found.map { it.id }, deps.utilRepository.getPrinterSettings().map { it.id })
        onUi { printing.onRemovePrinter(printing.state.value.printers.single()) }
        assertEquals(emptyList(), deps.utilRepository.getPrinterSettings())
        // Adding again after the removal works, and the single found printer becomes the selected
        // one.
        add()
        assertEquals(found.map { it.id }, deps.utilRepository.getPrinterSettings().map { it.id })
        assertEquals(found.single().id, printing.state.value.selectedPrinter.id)
    }

    @Test
    fun printerRolesPrintsAfterCheckInAndReceiptPolicyAreSetOnTheScreen() {
        val dir = Files.createTempDirectory("printer").toFile()
        // The system property points printing at a fresh temporary directory, so each printed file
        // can be found there by name.
        System.setProperty("checkin.printer.dir", dir.path)
        val printing = printing()
        val scene = ImageComposeScene(1200, 1600) { PrintSettingsComposable(printing) }
        val saved = { deps.utilRepository.getPrinterSettings().single().let { listOf(it.type, it.paperSize, it.default, it.printAfterCheckIn, it.printDeviceIdentifier) } }
        // Waits until a file whose name ends in -kind.pdf appears.
        val printed = { kind: String -> awaitValue({ dir.list().orEmpty().toList() }) { it.any { name -> name.endsWith("-$kind.pdf") } } }
        scene.click("PDF Printer (Stand-in)")
        scene.click("Add selected")
        scene.click("Labels")
        scene.click("Print a label after each check-in")
        scene.click("Save")
        // Labels role: label type, 59 mm paper, default, print after each check-in, device
        // identifier unset.
        assertEquals(listOf(PrinterType.LABEL, PrinterPaperSize.LABEL_59MM, true, true, null), saved())

        // a check-in's manual test, finished, prints its label
        val ticket = runBlocking { deps.checkInRepository.createTicket(owner.store.id, 0.0)!! }
        val form = TicketsCheckInFormScreenModel(owner.store, owner.organization, ticket, DeviceTypes.SMARTPHONE, DeviceTestTypes.MANUAL, deps.checkInRepository)
        // The recorder is set up before onSkip so the OnManualTestForm event is not missed. The
        // event carries the check-in and ticket for the manual test.
        val toManual = form.eventsFlow.recorded().also { form.onSkip() }.awaitEvent<TicketsCheckInFormScreenModel.Events.OnManualTestForm>()
        val manual = TicketsCheckinManualTestFormScreenModel(owner.user, owner.store, toManual.checkIn, toManual.ticket, deps.checkInRepository, deps.utilRepository)
        manual.onFormChange(DeviceTest.Manual(deviceId = "x", deviceBrand = "Apple", deviceModel = "iPhone 13", deviceColor = "Blue", deviceIssues = "Cracked screen"))
        awaitValue({ manual.state.value.allowSaveTest }) { it }
        // Finishing the manual test prints a label, because the saved printer prints after each
        // check-in.
        manual.onFinishForm()
        printed("label")

        scene.click("Receipts")
        scene.click("Print the device identifier after each check-in")
        scene.click("Save")
        // Receipts switches to ticket type and 58 mm paper. Print after check-in goes back to
        // unset and the device identifier is now set.
        assertEquals(listOf(PrinterType.TICKET, PrinterPaperSize.TICKETS_58MM, true, null, true), saved())
        scene.click("Test print")
        printed("test-page")

        scene.click("Print the store's policy on receipts")
        // Ticking the policy box shows a text field. It is taken as the last shown node that
        // accepts SetText.
        val policy = awaitValue({ scene.shown().lastOrNull { SemanticsActions.SetText in it.config } }) { it != null }!!
        // The text is set through the semantics action on the UI thread.
        onUi { policy.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Repairs carry a 90-day warranty.")) }
        scene.click("Save")
        // Both the flag and the text are saved in the store's printer settings.
        awaitValue({ storedStore().printerSettings }) { it?.policyContent == true && it.policyText == "Repairs carry a 90-day warranty." }
        scene.close()
    }

    @Test
    fun receiptPolicyIsSavedForTheStore() {
        val printing = printing()
        val policy = { storedStore().printerSettings?.policyContent }
        // Ticking the policy box opens its modal. Saving stores the flag as true, and unticking
        // and saving stores false.
        onUi { printing.onChangePolicyContentCheckBox(true) }
        awaitValue({ printing.state.value.showPolicyContentModal }) { it }
        onUi { printing.onSavePrinterSettings() }
        awaitValue(policy) { it == true }
        onUi { printing.onChangePolicyContentCheckBox(false); printing.onSavePrinterSettings() }
        awaitValue(policy) { it == false }
    }

    @Test
    fun testPrintOfTheSavedPdfPrinterIsFiled() {
        val dir = Files.createTempDirectory("printer").toFile()
        System.setProperty("checkin.printer.dir", dir.path)
        val printing = printing()
        onUi {
            // Adds the found printer, sets it to PDF on A4 and saves it before the test print.
            printing.setSelectedPrinters(printing.state.value.foundPrinters)
            printing.onSetNewPrinters()
            printing.onChangeTypePrinter(PrinterType.PDF, PrinterPaperSize.PDF_A4, true)
            printing.onSaveSettings()
        }
        assertEquals(listOf(PrinterType.PDF to PrinterPaperSize.PDF_A4), deps.utilRepository.getPrinterSettings().map { it.type to it.paperSize })
        onUi { printing.onTestPrinter() }
        // Waits for a single file whose content ends with the PDF end marker, then checks the PDF
        // header.
        val printed = awaitValue({ dir.listFiles().orEmpty().map { it.readBytes().decodeToString() } }) { it.singleOrNull()?.trimEnd()?.endsWith("%%EOF") == true }
        assertTrue(printed.single().startsWith("%PDF-"))
    }

    @Test
    fun aStoreInSeychellesOrSyriaShowsItsCountry() {
        // Each country gets its own account model, on a store copy with that name and code.
        listOf("Seychelles" to "SC", "Syria" to "SY").forEach { (name, code) ->
            val account = account(owner.store.copy(country = com.adcentral.client.model.core.Country(name = name, code = code)))
            // Details edit mode is switched on before the screen is drawn, and the screen must
            // then show the country name.
            onUi { account.setDetailsEditMode(true) }
            OffScreen { AccountInfoSettingsComposable(account) }.use { it.node(name) }
        }
    }
}
