package com.ralrovio.checkin.tickets

import com.ralrovio.checkin.useAppResources
import com.adcentral.client.model.checkin.TicketInventoryItem
import com.adcentral.client.model.checkin.TicketsReports
import com.adcentral.client.model.core.StoreExpensesTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.base.uiControls.getDateFilter
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.checkIn.expenses.dashboard.ExpensesDashboardScreenModel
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

/** Financial reports and the till (issue: Check-in tickets, financials and expenses). */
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
            val ticket = repository.createTicket(store.id, 10.0)!!
            repository.createOrUpdateInventoryItem(TicketInventoryItem(name = "Battery swap", ticketId = ticket.id, unitPrice = 20.0, sellingPrice = 80.0, taxable = true, storeId = store.id))
            assertTrue(repository.createPayment(store.id, store.organizationId, ticket.id, 0, 30.0, PaymentTypes.CASH, "deposit"))
        }
        val model = TicketsReportsDashboardScreenModel(store, repository)
        val summary = awaitValue({ model.state.value.salesSummary }) { it != null && it.grossSales > 0 }!!
        assertEquals(listOf(80.0, 8.0, 88.0), listOf(summary.grossSales, summary.taxes, summary.totalSales))
        assertEquals(30.0, model.state.value.paymentsSummary?.totalCash)

        model.setReport(TicketsReports.PAYMENTS)
        awaitValue({ model.state.value.paymentsDetail.map { it.amount } }) { it == listOf(30.0) }
        val events = model.eventsFlow.recorded()
        val csv = File(dir, "payments.csv")
        model.onReportCsv(csv.path)
        events.awaitEvent<TicketsReportsDashboardScreenModel.Events.Notification>()
        val rows = csv.readLines()
        assertEquals(2, rows.size, rows.toString())
        assertTrue(rows[1].contains("\$30.00") && rows[1].contains("Cash"), rows[1])

        model.onDateFilter(SearchFilters.YESTERDAY.getDateFilter())
        awaitValue({ model.state.value.salesSummary?.grossSales }) { it == 0.0 }
        // Opened again, the screen keeps the chosen date filter.
        val again = TicketsReportsDashboardScreenModel(store, repository)
        awaitValue({ again.state.value.let { it.dateFilter?.id to it.salesSummary?.grossSales } }) { it == SearchFilters.YESTERDAY to 0.0 }
    }

    @Test
    fun tillCountAndMoneyInAreRecordedAndExported() {
        val drawer = runBlocking { signedIn.deps.organizationRepository.getStoreCashDrawers(signedIn.store.id) }.orEmpty().first()
        val model = ExpensesDashboardScreenModel(signedIn.user, signedIn.store.copy(cashDrawerId = drawer.id), repository, signedIn.deps.organizationRepository)
        model.onDateFilter(DateFilter(SearchFilters.LAST_THIRTY_DAYS, Clock.System.now() - 1.days, Clock.System.now() + 1.days))
        model.createTillCount(countedInTill = 500.0, deposited = 300.0, tillOption = StoreExpensesTypes.TILL_COUNT, notes = "evening")
        awaitValue({ model.state.value.storeExpenses.map { it.remainingInTill } }) { it == listOf(200.0) }
        model.createTillCount(tillOption = StoreExpensesTypes.MONEY_IN, moneyInOut = 50.0, notes = null)
        awaitValue({ model.state.value.storeExpenses.map { it.remainingInTill } }) { it.size == 2 && 250.0 in it }
        assertEquals(250.0, runBlocking { signedIn.deps.organizationRepository.getStore(signedIn.store.id) }.remainingInTill)

        val events = model.eventsFlow.recorded()
        val csv = File(dir, "expenses.csv")
        model.onDownloadCsv(csv.path)
        events.awaitEvent<ExpensesDashboardScreenModel.Events.Notification>()
        assertEquals(3, csv.readLines().size)
        assertTrue(csv.readText().contains("evening"))
    }
}
