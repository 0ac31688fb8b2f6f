/*
 * Drives the buy-back screen models one step at a time and checks each step twice: in the model's
 * state and in what the shared repository then stores. Each test builds its model from the same
 * TradeInShop's store, organization, repository and a draft. It calls the handlers in the order a
 * user would, then waits with awaitValue before asserting, because the results show up
 * asynchronously. StandInBackend.control both sets backend data, such as blacklisted IMEIs, and
 * reads back the mails and SMS codes that were sent. Each test instance creates its own shop.
 */
package com.ralrovio.checkin.tradeins

import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.tradein.TradeinGradingTypes.A
import com.adcentral.client.model.tradein.TradeinGradingTypes.B
import com.adcentral.client.model.tradein.TradeinGradingTypes.C
import com.adcentral.client.model.tradein.TradeinPaymentsTransactionTypes
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.tradeins.TradeInsListScreenModel
import com.ralrovio.tradeins.imei.BuyBackImeiScreenModel
import com.ralrovio.tradeins.offer.BuyBackOfferScreenModel
import com.ralrovio.tradeins.purchase.BuyBackPurchaseScreenModel
import com.ralrovio.tradeins.selection.BuyBackSelectionScreenModel
import com.ralrovio.tradeins.views.NotPurchasingDeviceScreenModel
import com.ralrovio.tradeins.test.TestThisDeviceScreenModel
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.days

/** The store's buy-back flow. */
class BuyBackTest {
    /**
     * The repository is taken from the shop, so the tests and every screen model read and write
     * the same stored trade-ins.
     */
    private val shop = TradeInShop()
    private val repository = shop.repository

    /**
     * Reads the store's trade-ins straight from the repository, not through a screen model: page
     * 0, up to 50 rows, empty search text. The time window runs from epoch 0 to one day past now,
     * so a trade-in created moments ago falls inside it. The !! fails the test at once on a null
     * result.
     */
    private fun storedBuyBacks() = runBlocking {
        repository.searchBuyBacks(shop.store.id, 0, 50, "", Instant.fromEpochMilliseconds(0), Clock.System.now() + 1.days)!!
    }

    /**
     * With 1 credit the start is refused, nothing is stored and nothing is charged. With 5 credits
     * the start succeeds and 5 − 2 = 3 remain.
     */
    @Test
    fun aTradeInCostsTwoAdCoinsAndIsRefusedWithoutThemThenListedAndSearched() {
        val model = TradeInsListScreenModel(shop.store, shop.signedIn.user, shop.organization, repository, shop.deps.organizationRepository)
        // Collects what startedFlow emits, so the trade-in created by onNewTradeIn can be read
        // after the fact.
        val started = emitted(model.startedFlow)
        shop.credits(1)
        model.onNewTradeIn()
        // Waits until the start attempt is over and a credit count is known; 1 is short of the 2
        // needed, so the count is still 1.
        assertEquals(1, awaitValue({ model.state.value }) { !it.starting && it.creditsLeft != null }.creditsLeft)
        assertTrue(storedBuyBacks().isEmpty())
        assertEquals(1, shop.creditsLeft())
        model.onRequestCredits() // the refusal offers to ask for more
        // Polls the mail log until it contains the signed-in user's address, which shows the
        // credit request produced a mail.
        awaitValue({ StandInBackend.control("mails") }) { shop.signedIn.user.email in it }

        shop.credits(5)
        model.onNewTradeIn()
        val buyBack = awaitValue({ started.firstOrNull() }) { it != null }!!
        assertEquals(3, shop.creditsLeft())
        assertEquals(listOf(buyBack.id), storedBuyBacks().map { it.id })

        val customer = shop.customer() // the customer chosen in the customer list, attached as the dashboard does
        // Written directly through the repository, so the read below checks the stored customerId,
        // not any model state.
        runBlocking { repository.updateBuyBackCustomer(buyBack.uuid, customer.id) }
        assertEquals(customer.id, shop.read(buyBack).customerId)

        // Created outside the model, so it can appear in the list only if the list is reloaded
        // from the repository.
        val other = shop.start()
        model.onSearch("")
        model.onFetchMore() // the emptied list's end is in view at once: no second first page
        awaitValue({ model.state.value }) { !it.loading && it.buyBacks.size >= 2 }
        // Gives a late page fetch time to land before the exact comparison, so a page appended
        // twice would show up as repeated ids.
        Thread.sleep(300)
        assertEquals(listOf(buyBack.id, other.id), model.state.value.buyBacks.map { it.id }.sorted())
        // Searching by the second trade-in's uuid must narrow the list to that single entry.
        model.onSearch(other.uuid)
        assertEquals(listOf(other.id), awaitValue({ model.state.value }) { !it.loading && it.buyBacks.size == 1 }.buyBacks.map { it.id })
    }

    @Test
    fun theImeiCheckRefusesBlacklistedAndInvalidImeisAndSavesACleanOne() {
        val blacklisted = "352099001761481"
        // Puts this one IMEI on the backend's blacklist before any check runs.
        StandInBackend.control("tradeins", """{"blacklistedImeis":["$blacklisted"]}""")
        val draft = shop.draft()
        val buyBack = draft.value.buyBack!!
        val model = BuyBackImeiScreenModel(buyBack.uuid, shop.store, draft, repository)
        // Types the IMEI, starts the check and waits until checking is over and gsm is filled,
        // meaning an answer arrived; returns that state.
        fun check(imei: String): BuyBackImeiScreenModel.State {
            model.onImeiChange(imei)
            model.onCheck()
            return awaitValue({ model.state.value }) { !it.checking && it.gsm != null }
        }

        // A blacklisted IMEI is also reported as carrier-locked and is not saved.
        check(blacklisted).let { assertTrue(it.blacklisted && it.carrierLocked && !it.saved) }
        check("356789012345670").let { assertTrue(it.invalidMessage != null && !it.saved) } // wrong check digit
        // Neither refusal wrote an IMEI to the stored trade-in.
        assertNull(shop.read(buyBack).imei)

        val clean = check("356789012345672")
        assertFalse(clean.blacklisted)
        // A clean IMEI is written both to the repository and to the shared draft.
        assertEquals("356789012345672", awaitValue({ shop.read(buyBack).imei }) { it != null })
        assertEquals("356789012345672", draft.value.buyBack?.imei)
        assertTrue(clean.saved) // the phone may be tested

        val later = "353456789012348" // checked clean, then blacklisted and checked again: no test offered
        check(later)
        StandInBackend.control("tradeins", """{"blacklistedImeis":["$later"]}""")
        // Checks the same IMEI again without retyping it. Here the wait needs only !checking,
        // because gsm is still filled from the first check.
        model.onCheck()
        awaitValue({ model.state.value }) { !it.checking }.let { assertTrue(it.blacklisted && !it.saved) }
    }

    @Test
    fun theSelectionPricesModelCapacityAndCarrierLockAndRecordsTheModel() {
        // Four price rows. Rows given no capacity appear under 128GB, as the capacity list below
        // shows. topPrice then follows the chosen row: 128GB unlocked is 300, 128GB locked is 150,
        // 256GB locked has no row and gives null, and 256GB unlocked is 420.
        shop.price(A, 300.0)
        shop.price(B, 200.0)
        shop.price(A, 150.0, carrier = DeviceCarrierModes.LOCKED)
        shop.price(A, 420.0, capacity = 256)
        val draft = shop.draft()
        val model = BuyBackSelectionScreenModel(draft.value.buyBack!!.uuid, shop.store, shop.organization, draft, repository, shop.deps.deviceRepository)
        model.onSelectModel(shop.model)
        val capacities = awaitValue({ model.state.value.capacities }) { it.isNotEmpty() }
        assertEquals(listOf("128GB", "256GB"), capacities.map { it.name }) // the capacities the price list knows

        model.onSelectCapacity(capacities[0])
        // Each wait below tests for a change from the previous price, so it returns only after the
        // model has recomputed topPrice.
        assertEquals(300.0, awaitValue({ model.state.value.selection.topPrice }) { it != null })
        model.onSelectCarrier(DeviceCarrierModes.LOCKED)
        assertEquals(150.0, awaitValue({ model.state.value.selection.topPrice }) { it != 300.0 })
        model.onSelectCapacity(capacities[1]) // no locked price for 256 GB
        assertNull(awaitValue({ model.state.value.selection.topPrice }) { it != 150.0 })
        model.onSelectCarrier(DeviceCarrierModes.UNLOCKED)
        assertEquals(420.0, awaitValue({ model.state.value.selection.topPrice }) { it != null })

        // onContinue returns true on success and stores the selected model's manufacturer and
        // model name on the trade-in.
        assertTrue(runBlocking { model.onContinue() })
        shop.read(draft.value.buyBack!!).let { assertEquals("Apple" to "iPhone 13", it.deviceManufacturer to it.deviceModel) }
    }

    @Test
    fun typingAModelNameQuicklyListsItsModelsWithNoError() {
        val draft = shop.draft()
        val model = BuyBackSelectionScreenModel(draft.value.buyBack!!.uuid, shop.store, shop.organization, draft, repository, shop.deps.deviceRepository)
        // Collects the notifications the model emits; the list must stay empty, meaning no search
        // reported an error.
        val notes = emitted(model.notesFlow)
        "iPhone 13".indices.forEach { model.onSearch("iPhone 13".take(it + 1)); Thread.sleep(it % 3L) } // each key cancels the search before it
        awaitValue({ model.state.value.models.map { it.name } }) { "iPhone 13" in it }
        Thread.sleep(300) // the cancelled searches have ended
        assertEquals(emptyList(), notes.map { it.message })
        // Every listed model matches the full name, so results of earlier, shorter prefixes did
        // not overwrite the last search.
        assertTrue(model.state.value.models.all { it.name.startsWith("iPhone 13") }, model.state.value.models.toString())
    }

    @Test
    fun theOfferIsThePriceSetForTheGradeAndAcceptingSavesIt() {
        shop.price(A, 300.0)
        shop.price(B, 200.0)
        shop.price(B, 120.0, carrier = DeviceCarrierModes.LOCKED)
        val draft = shop.draft(issues = listOf("Battery")) // one finding suggests grade B
        val buyBack = draft.value.buyBack!!
        // The "UNLOCKED" carrier string picks the unlocked price rows, here A 300 and B 200.
        val model = BuyBackOfferScreenModel(buyBack.uuid, "UNLOCKED", 100f, shop.store, shop.organization, draft, repository)
        val state = awaitValue({ model.state.value }) { !it.loading }
        assertEquals(mapOf(A to 300.0, B to 200.0, C to 50.0), state.prices.filterKeys { it in setOf(A, B, C) }) // C: no price set, half the suggested
        // The grade suggested from the finding is B, and the offer is B's price.
        assertEquals(B to 200.0, state.grade to state.offerValue)
        model.onGrade(A)
        assertEquals(300.0, model.state.value.offerValue)
        model.onGrade(B)
        // Switching back to B before accepting makes the stored record APPROVED, grade B, cost
        // 200.
        assertTrue(runBlocking { model.onAccept() })
        shop.read(buyBack).let { assertEquals(Triple(TradeinStatusModes.APPROVED, B, 200.0), Triple(it.status, it.grade, it.cost)) }

        // The same trade-in with "LOCKED" and a fresh draft uses the locked B row, 120, instead of
        // the unlocked 200.
        val locked = BuyBackOfferScreenModel(buyBack.uuid, "LOCKED", 100f, shop.store, shop.organization, shop.draft(), repository)
        assertEquals(120.0, awaitValue({ locked.state.value }) { !it.loading }.prices[B])
    }

    @Test
    fun aTestedIphoneIsRecordedOnTheTradeInAndItsFindingsGradeTheOffer() {
        shop.price(C, 90.0, carrier = DeviceCarrierModes.LOCKED)
        // A temporary JSON file that stands for the connected phone's test report; it is removed
        // when the JVM exits.
        val phones = File.createTempFile("phones", ".json").apply { deleteOnExit() }
        phones.writeText(
            """{"ios":[{"udid":"00008030-0007","basicInfo":{"brand":"Apple","modelName":"iPhone 13","imei":"490154203237518","carrierLockStatus":true},
               "accountLocksInfo":{"passcode":true},"internalDiagnosticTestInfo":{"totalTest":10,"totalSucceededTests":9}}]}"""
        )
        val draft = shop.draft()
        val buyBack = draft.value.buyBack!!
        // Points the device test at the file. The finally block clears the property so later tests
        // do not read it.
        System.setProperty("checkin.phones.file", phones.path)
        try {
            val model = TestThisDeviceScreenModel(
                DeviceTestTypes.IOS, DeviceTypes.SMARTPHONE, buyBack.uuid, shop.store, draft, repository, shop.deps.deviceDataRepository, shop.deps.androidDataRepository
            )
            // The report gives 10 total and 9 succeeded tests, which makes 1 failed; passcode true
            // adds "Passcode set".
            assertEquals(listOf("1 internal tests failed", "Passcode set"), awaitValue({ model.state.value }) { !it.testing && it.basicInfo != null }.issues)
            assertTrue(runBlocking { model.onSave() })
        } finally {
            System.clearProperty("checkin.phones.file")
        }
        assertEquals("490154203237518" to "iPhone 13", shop.read(buyBack).let { it.imei to it.deviceModel })
        // carrierLockStatus true in the report turns into a LOCKED carrier on the draft.
        assertEquals(DeviceCarrierModes.LOCKED, draft.value.carrier)
        val offer = BuyBackOfferScreenModel(buyBack.uuid, draft.value.carrier.name, 100f, shop.store, shop.organization, draft, repository)
        // The locked grade-C row, 90, is the only price set.
        assertEquals(C to 90.0, awaitValue({ offer.state.value }) { !it.loading }.let { it.grade to it.offerValue }) // two findings: grade C
    }

    @Test
    fun decliningCancelsTheTradeInWithTheReason() {
        val buyBack = shop.start()
        val model = NotPurchasingDeviceScreenModel(buyBack, repository)
        model.onReason("Customer keeps the phone")
        assertTrue(runBlocking { model.onConfirm() })
        assertEquals(TradeinStatusModes.CANCELLED, shop.read(buyBack).status)
        // The decline reason is sent out and shows up in the mail log.
        assertTrue("Customer keeps the phone" in StandInBackend.control("mails"))
    }

    @Test
    fun theContractLinkGoesBySmsAndTheSignedTradeInIsPaidOut() {
        // The last 7 digits of nanoTime give a number that is unlikely to repeat, so the SMS log
        // can be searched for this customer's messages.
        val phone = System.nanoTime().toString().takeLast(7)
        val customer = shop.customer(phone)
        val buyBack = shop.start()
        // Brings the trade-in to the accepted state in the repository: customer, grade A at 250,
        // offer accepted, in that order.
        runBlocking {
            repository.updateBuyBackCustomer(buyBack.uuid, customer.id)
            repository.updateBuyBackTestGrade(id = buyBack.uuid, cost = 250f, grade = A, pricingData = null)
            repository.updateBuyBackOfferAccepted(buyBack.uuid)
        }
        // The draft is built from a fresh read, so it holds the accepted state written above.
        val draft = shop.draft(shop.read(buyBack))
        val model = BuyBackPurchaseScreenModel(buyBack.uuid, shop.store, shop.signedIn.user, shop.organization, draft, repository, shop.deps.customerRepository)
        val loaded = awaitValue({ model.state.value }) { !it.loading }
        assertEquals(customer.id, loaded.customer?.id)

        model.onSendContract()
        // The link is taken from the loaded state; the SMS must carry this exact link.
        val link = loaded.contractLink
        awaitValue({ StandInBackend.control("sms-codes") }) { phone in it && link in it }
        sign(link, "name=Bo+Ray&terms=yes") // the customer signs on the linked page
        model.onRefreshSignature()
        // The form-encoded "Bo+Ray" comes back as the signature "Bo Ray".
        assertEquals("Bo Ray", awaitValue({ model.state.value.contract }) { it != null }?.signature)

        model.onNewPayoutMethod("Cash")
        model.onAddPayoutMethod()
        // Purchase is allowed only once both a signature and a payout method are present.
        awaitValue({ model.state.value }) { it.canPurchase }
        assertTrue(runBlocking { model.onPurchase() })
        assertEquals(TradeinStatusModes.PURCHASED, shop.read(buyBack).status)
        val payout = runBlocking { repository.getTradeinPaymentsTransaction(shop.store.id, buyBack.id) }
        // The payout's initial offer equals the graded cost of 250, paid as CASH.
        assertEquals(TradeinPaymentsTransactionTypes.CASH to 250.0, payout.type to payout.initialOffer)
    }

    @Test
    fun anImeiTypedWhileTheLastOneIsCheckedIsNotSavedAsClean() {
        val draft = shop.draft()
        val buyBack = draft.value.buyBack!!
        val model = BuyBackImeiScreenModel(buyBack.uuid, shop.store, draft, repository)
        model.onImeiChange("356789012345672")
        model.onCheck()
        model.onImeiChange("353456789012348") // typed before the first answer came
        // Only the end of checking is awaited; the answer for the first IMEI must not mark the
        // second one saved or store either of them.
        awaitValue({ model.state.value }) { !it.checking }
        assertFalse(model.state.value.saved)
        assertNull(shop.read(buyBack).imei)
    }
}
