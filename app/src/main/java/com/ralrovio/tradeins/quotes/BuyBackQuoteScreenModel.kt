/*
 * Holds the state for the quote screens in two modes, chosen once in init by whether quoteId is
 * null. In list mode, onSearch loads up to 50 quotes and their customers in one batch. The
 * customer, model, capacity and carrier handlers build a new quote, and picking a capacity or
 * carrier fetches a top price as the suggested offer. onSend sends the quote and resets the form.
 * In quote mode, openQuote loads one quote. onConvert then starts a trade-in, applies the quote's
 * customer, device and carrier to it and returns a draft for the screen to store. Searches are
 * kept in cancellable jobs so only the newest result lands.
 */
package com.ralrovio.tradeins.quotes

import com.adcentral.client.model.core.Customer
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.tradein.TradeinModes
import com.adcentral.client.model.tradein.TradeinQuoteStatuses
import com.adcentral.client.model.tradeins.TradeinQuote
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.customer.CustomersResult
import com.ralrovio.checkin.server.model.tradeins.SendQuoteRequest
import com.ralrovio.tradeins.StartResult
import com.ralrovio.tradeins.TradeInDraft
import com.ralrovio.tradeins.TradeInScreenModel
import com.ralrovio.tradeins.startTradeIn
import com.ralrovio.tradeins.tradeInCountry
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job

/**
 * Trade-in quotes: the store's quotes searched by status, a new quote (customer, model, capacity,
 * carrier and offer) sent to the customer, and one quote ([quoteId]) opened and converted into a
 * trade-in (which starts like any trade-in, AdCoin charge included).
 */
class BuyBackQuoteScreenModel(
    private val quoteId: Int?,
    private val store: Store,
    private val organization: Organization,
    private val repository: TradeInsRepository,
    private val deviceRepository: DeviceRepository,
    private val customerRepository: CustomerRepository,
    private val organizationRepository: OrganizationRepository,
) : TradeInScreenModel<BuyBackQuoteScreenModel.State>(State()) {

    /**
     * One state serves both modes. Each mode's handlers write only the fields it uses.
     */
    data class State(
        val query: String = "",
        val statuses: List<TradeinQuoteStatuses> = emptyList(),
        val quotes: List<TradeinQuote> = emptyList(),
        /** The listed quotes' customers by id. */
        val quoteCustomers: Map<Int, Customer> = emptyMap(),
        // The new quote
        val customerQuery: String = "",
        val customers: List<Customer> = emptyList(),
        val customer: Customer? = null,
        val models: List<DeviceModel> = emptyList(),
        val model: DeviceModel? = null,
        val capacities: List<DeviceModelCapacity> = emptyList(),
        val capacity: DeviceModelCapacity? = null,
        val carrier: DeviceCarrierModes = DeviceCarrierModes.UNLOCKED,
        val offer: String = "",
        // The opened quote
        val quote: TradeinQuote? = null,
        val quoteCustomer: Customer? = null,
        val quoteModel: DeviceModel? = null,
        val busy: Boolean = false,
    ) {
        /**
         * A comma is read as a decimal point, and zero, negative or unreadable text gives null.
         * For example, "12,50" gives 12.5, while "0" and "abc" both give null.
         */
        val offerValue: Double? get() = offer.replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 }
        /**
         * Sending is allowed only when offerValue is non-null. That means a positive, readable
         * offer.
         */
        val canSend: Boolean get() = !busy && customer != null && model != null && capacity != null && offerValue != null
    }

    /**
     * The country is worked out once from the store and organization, and every price and model
     * lookup uses it.
     */
    private val country = tradeInCountry(store, organization)
    /**
     * The job is kept so the next search can cancel this one before it writes stale results.
     */
    private var searchJob: Job? = null
    private var customerJob: Job? = null

    init {
        // Only one mode loads: the list in list mode, the quote in quote mode.
        if (quoteId == null) onSearch() else openQuote(quoteId)
    }

    /**
     * An argument left out keeps its current value. That lets the screen change only the query or
     * only the statuses.
     */
    fun onSearch(query: String = state.value.query, statuses: List<TradeinQuoteStatuses> = state.value.statuses) {
        searchJob?.cancel()
        update { it.copy(query = query, statuses = statuses) }
        searchJob = launch {
            // An empty status filter is widened to every status. Only the first page of 50 is
            // requested.
            val quotes = runCatching { repository.searchQuotes(store.id, query.trim(), statuses.ifEmpty { TradeinQuoteStatuses.entries }, 50, 0) }
                .onFailure { if (it is CancellationException) throw it }.getOrNull()
            // After a failure the list is still updated, to empty, so stale quotes don't linger.
            if (quotes == null) notify("The quotes could not be loaded.")
            // The customers of all listed quotes are fetched in one call, with duplicate ids
            // removed. A non-Success result leaves every name missing.
            val customers = (customerRepository.get(quotes.orEmpty().map { it.customerId }.distinct()) as? CustomersResult.Success)?.customers.orEmpty()
            update { it.copy(quotes = quotes.orEmpty(), quoteCustomers = customers.associateBy { c -> c.id }) }
        }
    }

    fun onCustomerQuery(query: String) {
        customerJob?.cancel()
        update { it.copy(customerQuery = query) }
        customerJob = launch {
            val found = (customerRepository.search(store.id, query.trim(), 0) as? CustomersResult.Success)?.customers.orEmpty()
            // Only the first 8 matches are kept as suggestions.
            update { it.copy(customers = found.take(8)) }
        }
    }

    fun onCustomer(customer: Customer) = run {
        // The pending search is cancelled so its results can't bring the suggestion list back
        // after a choice.
        customerJob?.cancel()
        update { it.copy(customer = customer, customers = emptyList(), customerQuery = customer.name) }
    }

    fun onModelQuery(query: String) {
        launch {
            // Up to 20 smartphone models are asked for. A failure empties the list.
            val models = runCatching { deviceRepository.getSmartphoneModels(query.trim(), 0, 20, country, organization.id, TradeinModes.SMARTPHONE) }.getOrNull()
            update { it.copy(models = models.orEmpty()) }
        }
    }

    fun onModel(model: DeviceModel) {
        // The capacity is cleared because it belonged to the model chosen before.
        update { it.copy(model = model, capacity = null, models = emptyList()) }
        launch {
            // Priced capacities come first. If that call fails or returns none, the plain capacity
            // list is used.
            val capacities = runCatching { repository.getDeviceModelCapacitiesWithPricing(model.id, organization.id) }.getOrNull()
                .orEmpty().ifEmpty { runCatching { repository.getDeviceModelCapacities(model.id) }.getOrNull().orEmpty() }
            update { it.copy(capacities = capacities) }
        }
    }

    fun onCapacity(capacity: DeviceModelCapacity) {
        update { it.copy(capacity = capacity) }
        suggestOffer()
    }

    fun onCarrier(carrier: DeviceCarrierModes) {
        update { it.copy(carrier = carrier) }
        suggestOffer()
    }

    fun onOffer(value: String) = update { it.copy(offer = value) }

    /**
     * The offer is suggested only when both a model and a capacity are set.
     */
    private fun suggestOffer() {
        val s = state.value
        val model = s.model ?: return
        val capacity = s.capacity ?: return
        launch {
            // The carrier comes from the snapshot taken before launch.
            val price = runCatching { repository.getTradeinTopPricing(country, organization.id, model.id, s.carrier, capacity.id) }.getOrNull()
            // The price is shown with two decimals, so 199.5 becomes "199.50". A missing price
            // leaves the typed offer as it is.
            if (price != null) update { it.copy(offer = "%.2f".format(price.price)) }
        }
    }

    fun onSend() {
        val s = state.value
        // The guard makes the !! below hold, since canSend requires a customer, model, capacity
        // and offer value.
        if (!s.canSend) return
        update { it.copy(busy = true) }
        launch {
            val request = SendQuoteRequest(store.id, s.customer!!.id, s.model!!.id, s.capacity!!.id, s.carrier, s.offerValue!!, TradeinQuoteStatuses.SENT)
            val quote = runCatching { repository.sendQuote(request) }.getOrNull()
            if (quote == null) {
                notify("The quote could not be sent.")
                update { it.copy(busy = false) }
            } else {
                notify("Quote #${quote.id} sent.", NotificationType.SUCCESS)
                // A new State keeps only the query and statuses. This clears the form and busy in
                // one step.
                update { State(query = it.query, statuses = it.statuses) }
                // The list is reloaded so the quote just sent shows up.
                onSearch()
            }
        }
    }

    private fun openQuote(id: Int) {
        launch {
            // All of the store's quotes are fetched and scanned for the id. A failed fetch is
            // reported as not found.
            val quote = runCatching { repository.getQuotes(store.id) }.getOrNull().orEmpty().firstOrNull { it.id == id }
                ?: return@launch notify("The quote could not be found.")
            val customer = (customerRepository.get(quote.customerId) as? CustomerResult.Success)?.customer
            val model = runCatching { deviceRepository.getDeviceModel(quote.deviceModelId) }.getOrNull()
            update { it.copy(quote = quote, quoteCustomer = customer, quoteModel = model) }
        }
    }

    /** Starts a trade-in for the quote's customer and device; the draft it gives goes to the IMEI check. */
    suspend fun onConvert(): TradeInDraft? {
        val s = state.value
        val quote = s.quote ?: return null
        update { it.copy(busy = true) }
        // Any result other than Started gives a null draft after a message. For NoCredits, the
        // message includes the remaining count.
        val draft = when (val result = startTradeIn(store, organization, repository, organizationRepository)) {
            is StartResult.NoCredits -> null.also { notify("Not enough AdCoins: a trade-in costs 2, ${result.left} left.") }
            is StartResult.Failed -> null.also { notify(result.message) }
            is StartResult.Started -> {
                val buyBack = result.buyBack
                // The quote's capacity is found by id, using the same priced-then-plain fallback
                // as onModel. It may end up null.
                val capacity = runCatching { repository.getDeviceModelCapacitiesWithPricing(quote.deviceModelId, organization.id) }.getOrNull()
                    .orEmpty().ifEmpty { runCatching { repository.getDeviceModelCapacities(quote.deviceModelId) }.getOrNull().orEmpty() }
                    .firstOrNull { it.id == quote.deviceModelCapacityId }
                // A missing model or a failed brand read gives an empty brand.
                val brand = s.quoteModel?.let { runCatching { deviceRepository.getDeviceBrand(it.brandId)?.name }.getOrNull() }.orEmpty()
                // The customer, device details and conversion are written in this order. Any
                // failure stops the rest.
                val converted = runCatching {
                    repository.updateBuyBackCustomer(buyBack.uuid, quote.customerId)
                    repository.updateBuyBackTestMade(buyBack.uuid, "", brand, s.quoteModel?.name.orEmpty(), DeviceTypes.SMARTPHONE.rawValue, "", "")
                    repository.setQuoteAsConverted(buyBack.id, s.quoteModel, capacity, quote.deviceCarrierMode)
                }.onFailure { if (it is CancellationException) throw it }.isSuccess
                // The draft's buyBack copy carries the fields just written, so later screens see
                // them without a refetch. A quote with no carrier is treated as UNLOCKED.
                if (!converted) null.also { notify("The quote could not be converted.") } else TradeInDraft(
                    buyBack = buyBack.copy(customerId = quote.customerId, deviceManufacturer = brand, deviceModel = s.quoteModel?.name),
                    customer = s.quoteCustomer, model = s.quoteModel, brand = brand, capacity = capacity,
                    carrier = quote.deviceCarrierMode ?: DeviceCarrierModes.UNLOCKED, topPrice = quote.offer, quoteId = quote.id,
                )
            }
        }
        // busy is cleared whichever branch ran.
        update { it.copy(busy = false) }
        return draft
    }
}
