/*
 * Checks the ticket reports dashboard and the expenses (till) dashboard end to end. Data is
 * written through checkInRepository, then read back from the screen models, from their composables
 * drawn off-screen, and from the CSV files they export into a temp directory. Each test builds its
 * own model on a freshly signed-in store. The till test also checks layout, in a Compose scene
 * sized to the space the dashboard leaves. The date-filter checks rely on a filter chosen on one
 * model still being set on the next model built for the same store.
 */
package com.ralrovio.checkin.tickets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.ralrovio.checkin.base.LocalAppVersion
import com.ralrovio.checkin.base.LocalGoToSettings
import com.ralrovio.checkin.base.LocalLogOut
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalReportBug
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalTotalStores
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.VoyagerComponent
import com.ralrovio.checkin.checkIn.expenses.dashboard.ExpensesDashboard
import com.ralrovio.checkin.OffScreen
import com.ralrovio.checkin.click
import com.ralrovio.checkin.node
import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.shown
import com.ralrovio.checkin.useAppResources
import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketsReports
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.base.uiControls.getDateFilter
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.checkIn.expenses.dashboard.ExpensesDashboardScreenModel
import com.ralrovio.checkin.checkIn.financials.dashboard.FinancialsDashboardComposable
import com.ralrovio.checkin.checkIn.financials.dashboard.TicketsReportsDashboardScreenModel
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/** Financial reports and the till. */
class FinancialsAndExpensesTest {
    private val signedIn = StandInBackend.signedInStore()
    private val repository = signedIn.deps.checkInRepository
    private val dir: File = Files.createTempDirectory("financials").toFile()

    init {
        useAppResources()
        File("${Resources.temp}/assets").mkdirs()
    }

    @Test
    fun financialReportShowsPaymentsAndExportsCsv() {
        val store = signedIn.store
        runBlocking {
            // The ticket is created with 10.0 as its tax rate. One taxable item sold at 80.0 gives
            // 8.0 tax and 88.0 in total. 30.0 cash plus 58.0 by check is also 88.0.
            val ticket = repository.createTicket(store.id, 10.0)!!
            repository.createOrUpdateInventoryItem(TicketInventoryItem(name = "Battery swap", ticketId = ticket.id, unitPrice = 20.0, sellingPrice = 80.0, taxable = true, storeId = store.id))
            assertTrue(repository.createPayment(store.id, store.organizationId, ticket.id, 0, 30.0, PaymentTypes.CASH, "deposit"))
            assertTrue(repository.createPayment(store.id, store.organizationId, ticket.id, 0, 58.0, PaymentTypes.CHECK, "check 1021"))
        }
        val model = TicketsReportsDashboardScreenModel(store, repository)
        // A null summary, or one with zero gross sales, means the report has not loaded yet, so
        // the test waits past it.
        val summary = awaitValue({ model.state.value.salesSummary }) { it != null && it.grossSales > 0 }!!
        assertEquals(listOf(80.0, 8.0, 88.0), listOf(summary.grossSales, summary.taxes, summary.totalSales))
        // Only the 30.0 cash payment counts toward totalCash; the 58.0 check does not.
        assertEquals(30.0, model.state.value.paymentsSummary?.totalCash)

        OffScreen { FinancialsDashboardComposable(model) }.use { screen ->
            // the check has a row of its own among the payments, as in the CSV
            screen.node("\$58.00", after = "Other")
            model.setReport(TicketsReports.PAYMENTS)
            // Sorting the amounts keeps the check independent of the order the payments come back
            // in.
            awaitValue({ model.state.value.paymentsDetail.map { it.amount }.sorted() }) { it == listOf(30.0, 58.0) }
            // each payment shown as the CSV writes it: the method's name, the register for cash
            screen.node("Check")
            screen.node("Cash register 1")
        }
        // Recording starts before the export so the Notification sent when it finishes cannot be
        // missed.
        val events = model.eventsFlow.recorded()
        val csv = File(dir, "payments.csv")
        model.onReportCsv(csv.path)
        events.awaitEvent<TicketsReportsDashboardScreenModel.Events.Notification>()
        val rows = csv.readLines()
        // Two payments give three lines in the file, and one of them must carry the cash amount
        // together with its register.
        assertEquals(3, rows.size, rows.toString())
        assertTrue(rows.any { it.contains("\$30.00") && it.contains("Cash register 1") }, rows.toString())

        // Yesterday holds none of today's sales, so gross sales fall to 0.0.
        model.onDateFilter(SearchFilters.YESTERDAY.getDateFilter())
        awaitValue({ model.state.value.salesSummary?.grossSales }) { it == 0.0 }
        // Opened again, the screen keeps the chosen date filter.
        val again = TicketsReportsDashboardScreenModel(store, repository)
        // The new model starts with YESTERDAY and zero sales without being told, so the filter is
        // kept outside the model.
        awaitValue({ again.state.value.let { it.dateFilter?.id to it.salesSummary?.grossSales } }) { it == SearchFilters.YESTERDAY to 0.0 }
    }

    @Test
    fun tillEntriesFromTheExpensesScreenAreRecordedAndExported() {
        // the store as sign-in gives it; the screen reloads it when the till is opened
        val model = ExpensesDashboardScreenModel(signedIn.user, signedIn.store, repository, signedIn.deps.organizationRepository)
        // The dashboard needs a GoToSettings through LocalGoToSettings. Each action here does
        // nothing because the test never navigates.
        val settings = object : VoyagerComponent.GoToSettings {
            override val pushChangeStore: () -> Unit @Composable get() = {}
            override val pushStatusSettings: () -> Unit @Composable get() = {}
            override val pushAccountSettings: () -> Unit @Composable get() = {}
            override val pushPrintingSettings: () -> Unit @Composable get() = {}
            override val pushTerminalSettings: () -> Unit @Composable get() = {}
        }
        // the room the dashboard leaves the module in its 1440 x 900 window
        val scene = ImageComposeScene(1200, 800) {
            // ExpensesDashboard reads the user, store, organization, store count, app version and
            // callbacks from composition locals, so all of them are provided.
            CompositionLocalProvider(
                LocalUser provides signedIn.user, LocalStore provides signedIn.store, LocalOrganization provides signedIn.organization,
                LocalTotalStores provides 1, LocalAppVersion provides "test", LocalLogOut provides {}, LocalReportBug provides {}, LocalGoToSettings provides settings,
            ) { ExpensesDashboard(model) }
        }
        // shown whole: neither squeezed to nothing nor laid out past the window
        val shownWhole = { text: String -> scene.node(text).let { it.size.height > 0 && it.boundsInRoot.height == it.size.height.toFloat() } }
        // A header under 100 px tall shows that its menu has not spread over the window.
        assertTrue(scene.node("Tienda actual:").size.height < 100, "the header's menu fills the screen")
        assertTrue(shownWhole("Manage till"))
        scene.click("Manage till")
        scene.click("Till count")
        // Till count opens a form with three text fields, which are filled in the order they are
        // found.
        val fields = awaitValue({ scene.shown().filter { SemanticsActions.SetText in it.config } }) { it.size == 3 }
        // Each SetText runs on the UI thread. Amounts 500 and 300 leave 500 − 300 = 200 in the
        // till.
        listOf("500", "300", "evening").zip(fields).forEach { (text, field) -> onUi { field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text)) } }
        scene.click("Submit")
        // the next entry starts from the store's remainingInTill, which the save sets after it reloads the list
        awaitValue({ model.state.value.let { s -> s.storeExpenses.map { it.remainingInTill } to s.store.remainingInTill } }) { it == listOf(200.0) to 200.0 }
        // Money in of 50 raises the till from 200 to 250.
        model.createTillCount(tillOption = StoreExpensesTypes.MONEY_IN, moneyInOut = 50.0, notes = null)
        awaitValue({ model.state.value.let { it.storeExpenses.size to it.store.remainingInTill } }) { it == 2 to 250.0 }
        // Money out of 20 then lowers it from 250 to 230.
        model.createTillCount(tillOption = StoreExpensesTypes.MONEY_OUT, moneyInOut = 20.0, notes = "lunch")
        awaitValue({ model.state.value.storeExpenses.map { it.remainingInTill } }) { it.size == 3 && 230.0 in it }
        // The store read back from the organization repository also holds 230, so the balance is
        // saved on the store and not only in screen state.
        assertEquals(230.0, runBlocking { signedIn.deps.organizationRepository.getStore(signedIn.store.id) }.remainingInTill)
        assertTrue(shownWhole("DOWNLOAD CSV"), "the download button is out of the window")
        // The scene is closed here; the rest of the test drives the model alone.
        scene.close()

        // the history of an earlier period holds none of them
        model.onDateFilter(DateFilter(SearchFilters.LAST_MONTH, Clock.System.now() - 60.days, Clock.System.now() - 31.days))
        // A window from 60 to 31 days ago leaves out entries made moments ago, so the list
        // empties.
        awaitValue({ model.state.value.storeExpenses }) { it.isEmpty() }
        // A window from yesterday to tomorrow takes in all three entries again.
        model.onDateFilter(DateFilter(SearchFilters.LAST_THIRTY_DAYS, Clock.System.now() - 1.days, Clock.System.now() + 1.days))
        awaitValue({ model.state.value.storeExpenses.size }) { it == 3 }
        val events = model.eventsFlow.recorded()
        val csv = File(dir, "expenses.csv")
        model.onDownloadCsv(csv.path)
        events.awaitEvent<ExpensesDashboardScreenModel.Events.Notification>()
        // Three entries give four lines in the CSV. Both notes must appear in it.
        assertEquals(4, csv.readLines().size)
        assertTrue(csv.readText().contains("evening") && csv.readText().contains("lunch"))
    }

    @Test
    fun lastWeekFilterCoversSundayToSaturdayBeforeThisWeek() {
        // LAST_WEEK is checked in the system time zone, the same zone the filter's instants are
        // turned into dates with. On a Wednesday, for example, the filter starts on the Sunday ten
        // days back and ends on the Saturday four days back. The Sunday after it is three days
        // back, inside the last seven days.
        val tz = kotlinx.datetime.TimeZone.currentSystemDefault()
        val filter = SearchFilters.LAST_WEEK.getDateFilter()
        val first = filter.startDate.toLocalDateTime(tz).date
        val today = Clock.System.now().toLocalDateTime(tz).date
        assertEquals(kotlinx.datetime.DayOfWeek.SUNDAY, first.dayOfWeek)
        assertEquals(first.plus(kotlinx.datetime.DatePeriod(days = 6)), filter.endDate.toLocalDateTime(tz).date)
        // the day after it is this week's Sunday: today or up to six days before
        val thisSunday = first.plus(kotlinx.datetime.DatePeriod(days = 7))
        assertTrue(thisSunday <= today && thisSunday > today.minus(kotlinx.datetime.DatePeriod(days = 7)), "$first for $today")
    }

    @Test
    fun theDiscountsReportKeepsOnlyDiscountedSalesWhenTheDateChanges() {
        val store = signedIn.store
        // Two tickets with no tax rate and one item each. Only the 100.0 ticket gets a 10.0 amount
        // discount. Each ticket takes a 10.0 cash deposit.
        val discounted = runBlocking {
            listOf(100.0, 50.0).map { price ->
                val ticket = repository.createTicket(store.id, null)!!
                repository.createOrUpdateInventoryItem(TicketInventoryItem(name = "Screen", ticketId = ticket.id, unitPrice = 10.0, sellingPrice = price, storeId = store.id))
                if (price == 100.0) repository.updateCheckinTicketDiscount(ticket.id, CheckinDiscountTypes.AMOUNT, 10.0)
                assertTrue(repository.createPayment(store.id, store.organizationId, ticket.id, 0, 10.0, PaymentTypes.CASH, "deposit"))
                // saleId is a String, so the id is turned into text for the comparison, and
                // first() keeps the discounted ticket's id.
                ticket.id.toString()
            }.first()
        }
        val model = TicketsReportsDashboardScreenModel(store, repository)
        awaitValue({ model.state.value.salesSummary }) { it != null && it.grossSales > 0 }
        model.setReport(TicketsReports.DISCOUNTS)
        // The discounts report lists only the discounted sale.
        awaitValue({ model.state.value.salesDetail.map { it.saleId } }) { it == listOf(discounted) }
        model.onDateFilter(SearchFilters.YESTERDAY.getDateFilter())
        awaitValue({ model.state.value.salesSummary?.grossSales }) { it == 0.0 }
        // Moving to yesterday and back to this month reloads the report. It must still list only
        // the discounted sale, not every sale of the month.
        model.onDateFilter(SearchFilters.THIS_MONTH.getDateFilter())
        val shown = awaitValue({ model.state.value.salesDetail.map { it.saleId } }) { it.isNotEmpty() }
        assertEquals(listOf(discounted), shown)
    }
}
