/*
 * Follows a trade-in past its offer: uploaded files in the summary feed, voucher printing, device
 * campaigns and their bonus, contract checks that gate the purchase, status changes and regrading,
 * and loading a trade-in that does not exist. The helpers build on one another. accepted() writes
 * a graded, accepted trade-in through the repository, and purchase() takes the purchase screen to
 * a signed contract with a Cash payout. purchased() then completes the purchase, and summary()
 * opens a SummaryDashboardScreenModel and calls load(). Each assertion waits on model state with
 * awaitValue.
 */
package com.ralrovio.checkin.tradeins

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.tradein.TradeinGradingTypes.A
import com.adcentral.client.model.tradein.TradeinGradingTypes.B
import com.adcentral.client.model.tradein.TradeinPaymentStatus
import com.adcentral.client.model.tradein.TradeinStatusModes.CANCELLED
import com.adcentral.client.model.tradein.TradeinStatusModes.COMPLETED
import com.adcentral.client.model.tradein.TradeinStatusModes.LABEL_SENT
import com.adcentral.client.model.tradein.TradeinStatusModes.PROCESSING
import com.adcentral.client.model.tradein.TradeinStatusModes.PURCHASED
import com.adcentral.client.model.tradein.TradeinStatusModes.SHIPPED
import com.adcentral.client.model.tradein.TradeinStatusModes.SOLD_ELSEWHERE
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.BuyBackActivityFeedItem
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.useAppResources
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.tradeins.TradeInsManagerScreenModel
import com.ralrovio.tradeins.offer.BuyBackOfferScreenModel
import com.ralrovio.tradeins.purchase.BuyBackPurchaseScreenModel
import com.ralrovio.tradeins.summary.SummaryDashboardScreenModel
import java.io.File
import javax.imageio.ImageIO
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** After the offer: photos and files, contract checks, campaigns, and the trade-in's summary. */
class PurchaseAndSummaryTest {
    private val shop = TradeInShop()
    private val repository = shop.repository

    /**
     * Runs in each test instance before any test body.
     */
    init { useAppResources() }

    /** A started iPhone 13 trade-in, graded A for 250, its offer accepted. */
    private fun accepted() = shop.start().also {
        // Writes the device details, grade A at cost 250 and then acceptance, in that order, so no
        // offer screen is needed.
        runBlocking {
            repository.updateBuyBackTestMade(it.uuid, "", "Apple", "iPhone 13", "smartphone", "", "")
            repository.updateBuyBackTestGrade(id = it.uuid, cost = 250f, grade = A, pricingData = null)
            repository.updateBuyBackOfferAccepted(it.uuid)
        }
    }

    /** The purchase screen of [buyBack] once the customer signed on the contract page and "Cash" was chosen. */
    private fun purchase(buyBack: BuyBack): BuyBackPurchaseScreenModel {
        val model = BuyBackPurchaseScreenModel(buyBack.uuid, shop.store, shop.signedIn.user, shop.organization, shop.draft(shop.read(buyBack)), repository, shop.deps.customerRepository)
        // Waits for loading, then signs through the contract link with a name only.
        sign(awaitValue({ model.state.value }) { !it.loading }.contractLink, "name=Bo+Ray")
        model.onRefreshSignature()
        model.onNewPayoutMethod("Cash")
        model.onAddPayoutMethod()
        // Does not wait for canPurchase, because open contract checks can keep it false, as the
        // contract-check test relies on.
        awaitValue({ model.state.value }) { it.contract != null && it.payoutMethod != null }
        return model
    }

    private fun purchased() = accepted().also { assertTrue(runBlocking { purchase(it).onPurchase() }) }

    /**
     * BUYBACK opens the clerk's view; passing BUYBACK_MANAGER opens the manager's view, which
     * offers other next statuses.
     */
    private fun summary(buyBack: BuyBack, feature: CheckinFeatureTypes = CheckinFeatureTypes.BUYBACK) =
        SummaryDashboardScreenModel(buyBack.uuid, feature, shop.store, repository, shop.deps.customerRepository).also { it.load() }

    private fun SummaryDashboardScreenModel.loaded() = awaitValue({ state.value }) { !it.loading }

    @Test
    fun photosAndFilesAreUploadedAndListedInTheSummarysActivityFeed() {
        val buyBack = accepted()
        val model = BuyBackPurchaseScreenModel(buyBack.uuid, shop.store, shop.signedIn.user, shop.organization, shop.draft(buyBack), repository, shop.deps.customerRepository)
        awaitValue({ model.state.value }) { !it.loading }
        val photo = byteArrayOf(1, 2, 3)
        val pdf = "%PDF-1.4 receipt".toByteArray()
        // A photo and a PDF in one call; the wait below expects both names back in upload order.
        model.onUpload(listOf(FileData("front.jpg", "/tmp/front.jpg", photo, 0.1, "jpg"), FileData("receipt.pdf", "/tmp/receipt.pdf", pdf, 0.1, "pdf")))
        awaitValue({ model.state.value.uploaded }) { it == listOf("front.jpg", "receipt.pdf") }

        // single() fails unless the feed has exactly one entry.
        val feed = summary(buyBack).loaded().feed.single()
        // The cast fails the test if any item is not an AdditionalPhotos entry.
        val ids = feed.items.flatMap { (it as BuyBackActivityFeedItem.AdditionalPhotos).imageIds }
        // Each stored image is read back by id and must match the uploaded bytes, in upload order.
        assertEquals(listOf(photo.toList(), pdf.toList()), ids.map { runBlocking { repository.getBuybackImage(it) }?.toList() })
    }

    @Test
    fun theVoucherOfThePayoutIsPrinted() {
        val buyBack = purchased()
        val printer = createTempDirectory("printer").toFile()
        // Sends printed output as files into the temporary directory; cleared in finally.
        System.setProperty("checkin.printer.dir", printer.path)
        try {
            val model = summary(buyBack)
            val notes = emitted(model.notesFlow)
            val transaction = model.loaded().transaction!!
            model.onPrintVoucher()
            assertEquals(NotificationType.SUCCESS, awaitValue({ notes.firstOrNull() }) { it != null }!!.type)
            // The voucher image sits under the resources directory, or the temp directory when
            // that property is unset, and is named by transaction id.
            val voucher = File(System.getProperty("compose.application.resources.dir") ?: System.getProperty("java.io.tmpdir"), "assets/voucher/${transaction.id}.png")
            // Loads the one PDF in the printer directory and collects the width of each image on
            // its single page.
            val printed = Loader.loadPDF(printer.listFiles()!!.single()).use { doc ->
                doc.pages.single().resources.let { page -> page.xObjectNames.map { (page.getXObject(it) as PDImageXObject).width } }
            }
            assertEquals(listOf(ImageIO.read(voucher).width), printed) // one page holding the transaction's voucher
        } finally {
            System.clearProperty("checkin.printer.dir")
        }
    }

    @Test
    fun theModelsCampaignsAreListedForTheManagerAndTheChosenOnesBonusIsPaidOnTopOfTheOffer() {
        shop.price(A, 250.0)
        // Unlocked grade A: 250 on the default row, 400 at 256 GB; the accepted trade-in below is
        // priced at 250.
        shop.price(A, 400.0, capacity = 256)
        // Builds one campaign entry for the shop's organization and country with a bonus of 25.
        fun campaign(name: String, capacity: String) =
            """{"organizationId":${shop.organization.id},"countryCode":"${shop.country}","campaign":{"name":"$name","deviceBrand":"Apple","deviceModel":"iPhone 13","deviceCapacity":"$capacity","bonus":25.0}}"""
        StandInBackend.control("tradeins", """{"deviceCampaigns":[${campaign("Spring", "128GB")},${campaign("Big", "256GB")}]}""")
        val manager = TradeInsManagerScreenModel(shop.store, shop.organization, repository, shop.deps.deviceRepository)
        manager.onModel(shop.model)
        val listed = awaitValue({ manager.state.value.campaigns }) { it.size == 2 }
        // Maps each capacity name to the names of its campaigns.
        assertEquals(mapOf("128GB" to listOf("Spring"), "256GB" to listOf("Big")), listed.entries.associate { (capacity, list) -> capacity.name to list.map { it.name } })

        val buyBack = accepted()
        val offer = BuyBackOfferScreenModel(buyBack.uuid, "UNLOCKED", 100f, shop.store, shop.organization, shop.draft(shop.read(buyBack)), repository)
        val spring = awaitValue({ offer.state.value }) { !it.loading }.campaigns.single() // only the 128 GB one applies
        offer.onCampaign(spring)
        // 250 offer + 25 bonus = 275.
        assertEquals(275.0, offer.state.value.total)
        assertTrue(runBlocking { offer.onAccept() })
        assertEquals("Spring" to 25.0, runBlocking { repository.getTradeinCampaign(buyBack.id) }.let { it.name to it.bonus })

        assertTrue(runBlocking { purchase(buyBack).onPurchase() })
        val payout = runBlocking { repository.getTradeinPaymentsTransaction(shop.store.id, buyBack.id) }
        // The payout keeps the offer (250) and the campaign bonus (25) as separate values.
        assertEquals(250.0 to 25.0, payout.initialOffer to payout.superValue)
    }

    @Test
    fun theManagerSeesTheContractChecksAndThePurchaseWaitsUntilEachIsTicked() {
        val org = shop.organization.id
        // Two contract checks and a setting that shows the contract signature, all for this
        // organization and country.
        StandInBackend.control(
            "tradeins",
            """{"contractChecks":[{"id":1,"organizationId":$org,"text":"ID seen"},{"id":2,"organizationId":$org,"text":"Phone reset"}],
               "settings":[{"organizationId":$org,"countryCode":"${shop.country}","showContractSignature":true}]}"""
        )
        val manager = TradeInsManagerScreenModel(shop.store, shop.organization, repository, shop.deps.deviceRepository)
        manager.onTab(TradeInsManagerScreenModel.Tab.CONTRACT)
        val contract = awaitValue({ manager.state.value }) { it.checks.isNotEmpty() && it.contractSettings != null }
        assertEquals(listOf("ID seen", "Phone reset"), contract.checks.map { it.text })
        assertEquals(true, contract.contractSettings?.showContractSignature)

        val buyBack = accepted()
        val model = purchase(buyBack)
        // The checks come in backend order: "ID seen", then "Phone reset".
        val (seen, reset) = model.state.value.checks
        // Purchase becomes possible only while every check is ticked; unticking one blocks it
        // again.
        assertFalse(model.state.value.canPurchase)
        model.onTick(seen, true)
        assertFalse(model.state.value.canPurchase)
        model.onTick(reset, true)
        assertTrue(model.state.value.canPurchase)
        model.onTick(seen, false)
        assertFalse(model.state.value.canPurchase)
    }

    @Test
    fun theSummaryMovesTheStatusOnMarksThePayoutPaidAndTheManagerRegradesAndCompletes() {
        val buyBack = purchased()
        val clerk = summary(buyBack)
        // After PURCHASED, the clerk may move the trade-in to shipped, sold elsewhere or
        // cancelled.
        assertEquals(listOf(SHIPPED, SOLD_ELSEWHERE, CANCELLED), clerk.loaded().nextStatuses)
        clerk.onStatus(SHIPPED)
        awaitValue({ clerk.state.value.buyBack?.status }) { it == SHIPPED }
        clerk.onPaid()
        awaitValue({ clerk.state.value.buyBack?.paymentStatus }) { it == TradeinPaymentStatus.PAID }
        shop.read(buyBack).let { assertEquals(SHIPPED to TradeinPaymentStatus.PAID, it.status to it.paymentStatus) }

        val manager = summary(buyBack, CheckinFeatureTypes.BUYBACK_MANAGER)
        // The manager's list differs, and the stored status is still SHIPPED from the clerk's
        // step.
        assertEquals(listOf(PURCHASED, PROCESSING, LABEL_SENT, COMPLETED, CANCELLED), manager.loaded().nextStatuses)
        manager.onRegrade(B, 180.0)
        awaitValue({ manager.state.value.buyBack?.grade }) { it == B }
        manager.onStatus(COMPLETED)
        awaitValue({ manager.state.value }) { it.buyBack?.status == COMPLETED }.let { assertTrue(it.nextStatuses.isEmpty()) } // completed: locked
        // Regrading replaces both the grade and the cost: B at 180.
        shop.read(buyBack).let { assertEquals(Triple(COMPLETED, B, 180.0), Triple(it.status, it.grade, it.cost)) }
    }

    @Test
    fun aTradeInThatCannotBeReadStopsLoading() {
        // No trade-in is stored under this uuid.
        val missing = BuyBack(uuid = "no-such-trade-in")
        // loaded() returns only once loading is false, so these waits pass only if a failed read
        // still ends loading.
        summary(missing).loaded()
        val purchase = BuyBackPurchaseScreenModel(missing.uuid, shop.store, shop.signedIn.user, shop.organization, shop.draft(), repository, shop.deps.customerRepository)
        awaitValue({ purchase.state.value }) { !it.loading }
    }
}
