/*
 * Sets up a signed-in store for trade-in tests. On construction it looks up one catalogue model
 * for the store's trade-in country and caches its capacities. Its helpers write prices and AdCoin
 * credits through StandInBackend's control route, and create customers, trade-ins and drafts
 * through the app's repositories. Every helper blocks with runBlocking, so tests call them one
 * after another. The top-level emitted helper collects a flow in the background, and sign posts a
 * form over HTTP.
 */
package com.ralrovio.checkin.tradeins

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinModes
import com.adcentral.client.model.tradeins.BuyBack
import com.ralrovio.checkin.SignedInStore
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import com.ralrovio.tradeins.StartResult
import com.ralrovio.tradeins.TradeInDraft
import com.ralrovio.tradeins.startTradeIn
import com.ralrovio.tradeins.tradeInCountry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.CopyOnWriteArrayList

/** A signed-in store with the iPhone 13 of the catalogue, its price list set through the control route, and trade-ins started. */
class TradeInShop(val signedIn: SignedInStore = StandInBackend.signedInStore()) {
    val deps = signedIn.deps
    val store = signedIn.store
    val organization = signedIn.organization
    val repository = deps.tradeInsRepository
    /**
     * The model search and every price entry use this one country code, so stored prices match the
     * model that was found.
     */
    val country = tradeInCountry(store, organization)
    /**
     * After the search, only the exact name match is kept, and first throws if the catalogue lacks
     * it.
     */
    val model = runBlocking { deps.deviceRepository.getSmartphoneModels("iPhone 13", 0, 5, country, organization.id, TradeinModes.SMARTPHONE) }
        .first { it.name == "iPhone 13" }
    /**
     * Fetched once at construction; capacity() looks names up here and throws for a name that is
     * not in the list.
     */
    private val capacities = runBlocking { repository.getDeviceModelCapacities(model.id) }
    fun capacity(name: String): DeviceModelCapacity = capacities.first { it.name == name }

    /**
     * Sets the organization's credits to count outright rather than adding to them; the control
     * route also answers with all of the store's gates.
     */
    fun credits(count: Int) = StandInBackend.control("store/${store.id}", """{"credits":$count}""")
    fun creditsLeft(): Int = runBlocking {
        (deps.organizationRepository.findDiagnosticCredits(store.id, organization.id) as DiagnosticCreditsResponse.Success).diagnosticCredits
    }

    /** The organization's price for the iPhone 13 of [capacity] GB in [grade] and [carrier]. */
    fun price(grade: TradeinGradingTypes, price: Double, capacity: Int = 128, carrier: DeviceCarrierModes = DeviceCarrierModes.UNLOCKED) =
        StandInBackend.control(
            "tradeins",
            """{"pricings":[{"organizationId":${organization.id},"brandName":"Apple","modelId":${model.id},"modelName":"iPhone 13",
               "capacityId":${capacity("${capacity}GB").id},"capacity":$capacity,"countryCode":"$country","carrierMode":"$carrier",
               "grade":"$grade","price":$price}]}"""
        )

    /**
     * The default phone takes the last seven digits of the clock's nanoseconds, so repeated
     * customers normally get different phones and mail addresses; the cast fails the test if
     * creation is refused.
     */
    fun customer(phone: String = System.nanoTime().toString().takeLast(7)): Customer = runBlocking {
        (deps.customerRepository.create(CustomerCreateRequest(store.id, "Bo Ray", "1", phone, "bo$phone@mail.test")) as CustomerResult.Success).customer
    }

    /** A trade-in started as the program starts one (the AdCoins it costs given first). */
    fun start(): BuyBack = runBlocking {
        // Tops up the current balance by exactly the trade-in cost before starting, so the start
        // is not refused for lack of AdCoins.
        credits(creditsLeft() + TradeInsRepository.TRADE_IN_AD_COIN_COST)
        (startTradeIn(store, organization, repository, deps.organizationRepository) as StartResult.Started).buyBack
    }

    /**
     * Re-reads the stored buy-back by uuid; the !! fails the test if it is gone.
     */
    fun read(buyBack: BuyBack): BuyBack = runBlocking { repository.getBuyBack(buyBack.uuid)!! }

    /** The flow's draft of a started iPhone 13 trade-in of 128 GB. */
    fun draft(buyBack: BuyBack = start(), issues: List<String> = emptyList()) = MutableStateFlow(
        TradeInDraft(buyBack = buyBack, model = model, brand = "Apple", capacity = capacity("128GB"), issues = issues)
    )
}

/** Everything [flow] emits from now on. */
fun <T> emitted(flow: Flow<T>): List<T> = CopyOnWriteArrayList<T>().also { list ->
    CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { list += it } }
}

/** The customer's browser submitting the signing form of the contract [link]. */
fun sign(link: String, form: String): String = HttpClient.newHttpClient().send(
    HttpRequest.newBuilder(URI(link)).header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
    HttpResponse.BodyHandlers.ofString()
).body()
