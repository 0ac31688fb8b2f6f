/*
 * Exercises the trade-in quote flow and the manager's screen against one shared TradeInShop. Each
 * test drives screen models through their on* calls, then polls their state with awaitValue until
 * the expected value appears, because loads and saves complete asynchronously. The first test
 * takes a quote from pricing through sending and searching to conversion into a trade-in. The
 * second checks the manager's list, report, price grid and settings. The third renders the real
 * manager screen in an ImageComposeScene and works it through semantics actions.
 */
package com.ralrovio.checkin.tradeins

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import cafe.adriel.voyager.navigator.Navigator
import com.adcentral.client.model.tradein.TradeinGradingTypes.A
import com.adcentral.client.model.tradein.TradeinGradingTypes.B
import com.adcentral.client.model.tradein.TradeinGradingTypes.C
import com.adcentral.client.model.tradein.TradeinQuoteStatuses
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.device.LocalDeviceRepository
import com.ralrovio.tradeins.LocalTradeInsRepository
import com.ralrovio.tradeins.TradeInsManagerScreen
import com.ralrovio.tradeins.TradeInsManagerScreenModel
import com.ralrovio.tradeins.quotes.BuyBackQuoteScreenModel
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Trade-in quotes and the manager's view. */
class QuotesAndManagerTest {
    /**
     * Every helper below uses this one shop, so prices, credits and customers set in a test are
     * all read back through the same store and organization.
     */
    private val shop = TradeInShop()
    private val repository = shop.repository

    /**
     * With a null quoteId the model starts a new quote; with an id it opens that stored quote, as
     * the second model in the first test does.
     */
    private fun quotes(quoteId: Int? = null) = BuyBackQuoteScreenModel(
        quoteId, shop.store, shop.organization, repository, shop.deps.deviceRepository, shop.deps.customerRepository, shop.deps.organizationRepository
    )

    /**
     * Reads the quotes straight from the repository rather than from a screen model, so assertions
     * see what was actually stored; the !! fails the test if the call answers null.
     */
    private fun storedQuotes() = runBlocking { repository.getQuotes(shop.store.id)!! }

    @Test
    fun aQuoteIsSentSearchedAndConvertedIntoATradeInOnlyWithAdCoins() {
        // A grade-A price of 300 for 128GB is the value the offer must reach once a customer,
        // model and capacity are chosen.
        shop.price(A, 300.0)
        val customer = shop.customer()
        val model = quotes()
        model.onCustomer(customer)
        model.onModel(shop.model)
        // Capacities load only after onModel, so the test waits for a non-empty list before
        // picking 128GB.
        val capacity = awaitValue({ model.state.value.capacities }) { it.isNotEmpty() }.first { it.name == "128GB" }
        model.onCapacity(capacity)
        assertEquals(300.0, awaitValue({ model.state.value.offerValue }) { it != null }) // the price list's best price
        model.onSend()
        // Waiting for exactly one entry also shows that sending made no duplicate.
        val quote = awaitValue({ model.state.value.quotes }) { it.size == 1 }.single()
        assertEquals("Bo Ray", model.state.value.quoteCustomers[quote.customerId]?.name) // listed by the customer's name
        assertEquals(listOf(customer.id to 300.0), storedQuotes().map { it.customerId to it.offer })
        // This is a substring search in the raw JSON of the mail list, so it relies on the to and
        // subject fields being serialized next to each other in that order.
        assertTrue(""""to":"${customer.email}","subject":"Trade-in quote #${quote.id}"""" in StandInBackend.control("mails")) // mailed to the customer
        // While the quote is still sent, a search for converted quotes only must come back empty;
        // a search by its id with no status filter then brings it back.
        model.onSearch(statuses = listOf(TradeinQuoteStatuses.CONVERTED))
        awaitValue({ model.state.value.quotes }) { it.isEmpty() }
        model.onSearch(quote.id.toString(), emptyList())
        awaitValue({ model.state.value.quotes }) { it.map { q -> q.id } == listOf(quote.id) }

        // The opened model is awaited until both the quote and its device model have loaded,
        // before its customer is compared.
        val opened = quotes(quote.id)
        assertEquals(customer.id, awaitValue({ opened.state.value }) { it.quote != null && it.quoteModel != null }.quoteCustomer?.id)
        // With no AdCoins, onConvert answers null and the stored quote keeps its SENT status.
        assertNull(runBlocking { opened.onConvert() }) // 0 AdCoins: refused, nothing made
        assertEquals(TradeinQuoteStatuses.SENT, storedQuotes().single().status)

        // Two credits is exactly what the conversion spends here, since creditsLeft is 0
        // afterwards.
        shop.credits(2)
        val draft = runBlocking { opened.onConvert() }!!
        assertEquals(0, shop.creditsLeft())
        assertEquals(TradeinQuoteStatuses.CONVERTED, storedQuotes().single().status)
        // The draft's buy-back is re-read from the repository, so the customer and device fields
        // are checked as stored.
        shop.read(draft.buyBack!!).let { assertEquals(Triple(customer.id, "iPhone 13", "Apple"), Triple(it.customerId, it.deviceModel, it.deviceManufacturer)) }
        assertEquals(capacity.id to 300.0, draft.capacity?.id to draft.topPrice)
    }

    @Test
    fun theManagerSeesTheTradeInsTheReportAndThePricePerGrade() {
        shop.price(A, 300.0)
        shop.price(B, 200.0)
        // Three trade-ins end in different states: graded and sold, graded but still open, and
        // graded then cancelled.
        val sold = shop.start()
        runBlocking {
            repository.updateBuyBackTestGrade(id = sold.uuid, cost = 250f, grade = A, pricingData = null)
            repository.updateBuyBackSold(sold.uuid, "Cash", null)
        }
        val open = shop.start()
        val cancelled = shop.start()
        runBlocking {
            // Priced but never paid: neither counts as invested.
            repository.updateBuyBackTestGrade(id = open.uuid, cost = 200f, grade = B, pricingData = null)
            repository.updateBuyBackTestGrade(id = cancelled.uuid, cost = 320f, grade = B, pricingData = null)
            repository.cancelTradeIn(cancelled.id, "Customer keeps the phone")
        }
        val model = TradeInsManagerScreenModel(shop.store, shop.organization, repository, shop.deps.deviceRepository)
        assertEquals(setOf(sold.id, open.id, cancelled.id), awaitValue({ model.state.value.buyBacks }) { it.size == 3 }.map { it.id }.toSet())

        model.onTab(TradeInsManagerScreenModel.Tab.REPORT)
        // The report has one row per status. The sold trade-in counts its 250 as invested. The
        // cancelled one still carries its 320 grading cost, yet totalInvested is only the
        // purchased 250.
        val report = awaitValue({ model.state.value.report }) { it.size == 3 }.associateBy { it.status }
        assertEquals(1 to 250.0, report.getValue(TradeinStatusModes.PURCHASED).let { it.total to it.invested })
        assertEquals(1 to 320.0, report.getValue(TradeinStatusModes.CANCELLED).let { it.total to it.invested })
        assertEquals(250.0, model.state.value.totalInvested)

        model.onModel(shop.model)
        // prices maps each capacity to a grade-to-price map; filtering to A, B and C sets aside
        // any other grades, and unpriced C must come back as null.
        val prices = awaitValue({ model.state.value.prices }) { it.isNotEmpty() }
        assertEquals(listOf("128GB"), prices.keys.map { it.name })
        assertEquals(mapOf(A to 300.0, B to 200.0, C to null), prices.values.single().filterKeys { it in setOf(A, B, C) })
        assertTrue(model.state.value.brand == "Apple")

        model.onTab(TradeInsManagerScreenModel.Tab.SETTINGS)
        // quoteValidDays is held as text, so it is compared and entered as a string.
        awaitValue({ model.state.value.quoteValidDays }) { it == "2" } // the default a quote stays valid
        model.onQuoteValidDays("14")
        model.onQuoteMessage("Valid two weeks")
        // The save is checked through the repository rather than the model's state, which shows
        // that the 14 days and the message reached the backend.
        model.onSaveSettings()
        awaitValue({ runBlocking { repository.getTradeinStoreSettings(shop.store.id) } }) { it?.quoteValidDays == 14 && it.quoteMessage == "Valid two weeks" }
    }

    @Test
    fun theManagersSearchStaysInItsBoxAfterAnotherTab() {
        // Renders the real manager screen off-screen at 1400x900, with every composition local it
        // reads supplied from the shop.
        val scene = ImageComposeScene(1400, 900) {
            CompositionLocalProvider(
                LocalStore provides shop.store, LocalOrganization provides shop.organization,
                LocalTradeInsRepository provides repository, LocalDeviceRepository provides shop.deps.deviceRepository,
            ) { Navigator(TradeInsManagerScreen()) }
        }
        // Each poll renders again, so changes after a click show up; it searches every semantics
        // owner's merged nodes until one matches.
        fun node(match: (SemanticsNode) -> Boolean) = awaitValue({
            scene.render()
            scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }.firstOrNull(match)
        }) { it != null }!!
        // A tab is any clickable node whose text ends with the given name.
        fun tab(name: String) = node { node ->
            SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.endsWith(name) }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        // The first node that accepts SetText is taken as the search box; switching to the report
        // tab and back then checks that 3567 is still in it.
        node { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("3567"))
        tab("report")
        tab("trade ins")
        node { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "3567" } // still shown where its filter applies
        scene.close()
    }
}
