/*
 * All five tabs share one State. Each tab's loader is launched in the model's scope and writes
 * only its own fields. The trade-ins search, the report and the model price load each keep their
 * Job and cancel the previous one, so a superseded request does not overwrite newer data. Their
 * cancellation exceptions are kept out of the failure notifications. The trade-in country is
 * worked out once from the store and organization and used by the contract settings, model search,
 * pricing and campaign calls.
 */
package com.ralrovio.tradeins

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradein.TradeinModes
import com.adcentral.client.model.tradein.TradeinStatusModes
import com.adcentral.client.model.tradeins.BuyBack
import com.adcentral.client.model.tradeins.TradeInContractCheck
import com.adcentral.client.model.tradeins.TradeInSettings
import com.adcentral.client.model.tradeins.TradeinDeviceCampaign
import com.adcentral.client.model.tradeins.TradeinManagerReport
import com.adcentral.client.model.tradeins.TradeinStoreSettings
import com.adcentral.client.model.tradeins.isStatusless
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.tradeins.getStandardGrading
import com.ralrovio.checkin.repository.device.DeviceRepository
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration.Companion.days

/**
 * The organization's trade-ins for a manager: the list across its stores, the report of the last
 * [State.reportDays] days, contract checks and settings, the store's trade-in and quote settings,
 * and the price list per grade (with its campaigns) of a model.
 */
class TradeInsManagerScreenModel(
    private val store: Store,
    private val organization: Organization,
    private val repository: TradeInsRepository,
    private val deviceRepository: DeviceRepository,
) : TradeInScreenModel<TradeInsManagerScreenModel.State>(State()) {

    /**
     * The entry order is the order of the tab buttons on screen.
     */
    enum class Tab { TRADE_INS, REPORT, CONTRACT, SETTINGS, PRICING }

    data class State(
        val tab: Tab = Tab.TRADE_INS,
        val query: String = "",
        val buyBacks: List<BuyBack> = emptyList(),
        val reportDays: Int = 30,
        val report: List<TradeinManagerReport> = emptyList(),
        val checks: List<TradeInContractCheck> = emptyList(),
        val contractSettings: TradeInSettings? = null,
        val quoteValidDays: String = "",
        val quoteMessage: String = "",
        val models: List<DeviceModel> = emptyList(),
        val model: DeviceModel? = null,
        val brand: String = "",
        val carrier: DeviceCarrierModes = DeviceCarrierModes.UNLOCKED,
        /** Price per capacity and grade of the chosen model (null: no price set). */
        val prices: Map<DeviceModelCapacity, Map<TradeinGradingTypes, Double?>> = emptyMap(),
        val campaigns: Map<DeviceModelCapacity, List<TradeinDeviceCampaign>> = emptyMap(),
    ) {
        /** What the report's bought trade-ins cost: those still in progress (statusless) or cancelled were never paid. */
        val totalInvested: Double get() = report.filter { !it.status.isStatusless() && it.status != TradeinStatusModes.CANCELLED }.sumOf { it.invested }
    }

    /**
     * This is computed once at construction, so a model keeps the country of the store and
     * organization it was created with.
     */
    private val country = tradeInCountry(store, organization)
    /**
     * Each Job is held so that a new request can cancel the one still running.
     */
    private var searchJob: Job? = null
    private var reportJob: Job? = null
    private var modelJob: Job? = null

    /**
     * The default tab is TRADE_INS, so its first list loads without a tab tap.
     */
    init {
        onSearch("")
    }

    /**
     * The tab is set before loading, and every visit fetches again, so returning to a tab
     * refreshes it.
     */
    fun onTab(tab: Tab) {
        update { it.copy(tab = tab) }
        when (tab) {
            Tab.TRADE_INS -> onSearch(state.value.query)
            Tab.REPORT -> onReportDays(state.value.reportDays)
            // The checks and the contract settings are read one after the other. A failure of
            // either gives empty checks or null settings plus a notification; the other result is
            // still stored.
            Tab.CONTRACT -> launch {
                // runCatching also catches CancellationException. It is filtered out here so that
                // a cancelled load stays silent.
                val checks = runCatching { repository.getContractChecksByOrganization(organization.id) }
                    .onFailure { if (it !is CancellationException) notify("The contract checks could not be loaded.") }.getOrNull().orEmpty()
                val settings = runCatching { repository.getTradeInSettings(organization.id, country) }
                    .onFailure { if (it !is CancellationException) notify("The contract settings could not be loaded.") }.getOrNull()
                update { it.copy(checks = checks, contractSettings = settings) }
            }
            Tab.SETTINGS -> launch {
                // A store with no saved settings gets a default TradeinStoreSettings for its id.
                // On failure the launch returns and the fields keep their earlier values.
                val settings = runCatching { repository.getTradeinStoreSettings(store.id) ?: TradeinStoreSettings(store.id) }
                    .onFailure { if (it !is CancellationException) notify("The settings could not be loaded.") }.getOrNull() ?: return@launch
                // A null message becomes "", because the text field holds a String.
                update { it.copy(quoteValidDays = settings.quoteValidDays.toString(), quoteMessage = settings.quoteMessage.orEmpty()) }
            }
            // Entering the tab lists models for an empty query, which fills the picker before
            // anything is typed.
            Tab.PRICING -> onModelQuery("")
        }
    }

    fun onSearch(query: String) {
        // The older search is cancelled, and its failure handler skips the resulting
        // CancellationException, so no error shows for it.
        searchJob?.cancel()
        update { it.copy(query = query) }
        searchJob = launch {
            val list = runCatching {
                repository.getTradeInsByOrganizationId(
                    query.trim(), organization.id, emptyList(), emptyList(), emptyList(), emptyList(),
                    Clock.System.now() + 1.days, Instant.fromEpochMilliseconds(0), 100, 0
                )
            }.onFailure { if (it !is CancellationException) notify("The trade-ins could not be loaded.") }.getOrNull().orEmpty() // a newer search cancelled it
            update { it.copy(buyBacks = list) }
        }
    }

    fun onReportDays(days: Int) {
        reportJob?.cancel()
        update { it.copy(reportDays = days) }
        reportJob = launch {
            val now = Clock.System.now()
            // The window is the last `days` days up to now: with 30, it runs from now minus 30
            // days to now.
            val report = runCatching { repository.getTradeinsReport(now - days.days, now, organization.id) }
                .onFailure { if (it !is CancellationException) notify("The report could not be loaded.") }.getOrNull().orEmpty()
            // runCatching swallows cancellation, so a superseded job would still reach the update.
            // ensureActive rethrows in that case, so only the newest period's report is written.
            coroutineContext.ensureActive()
            update { it.copy(report = report) }
        }
    }

    /**
     * For example, "1a25x7" becomes "125": letters are dropped and at most three digits are kept.
     */
    fun onQuoteValidDays(value: String) = update { it.copy(quoteValidDays = value.filter { c -> c.isDigit() }.take(3)) }

    fun onQuoteMessage(value: String) = update { it.copy(quoteMessage = value) }

    fun onSaveSettings() {
        // An empty field or "0" stops here with a notification, and nothing is sent.
        val days = state.value.quoteValidDays.toIntOrNull()?.takeIf { it > 0 } ?: return notify("Enter the days a quote stays valid.")
        launch {
            val saved = runCatching {
                // A blank message is sent as null. The message is read from state when the
                // coroutine runs, not when the button was pressed.
                repository.createOrUpdateTradeinQuoteSettings(TradeinStoreSettings(store.id, days, state.value.quoteMessage.ifBlank { null }))
            }.getOrNull()
            // A null result and a thrown exception both end in the same failure notification.
            if (saved == null) notify("The settings could not be saved.") else notify("Settings saved.", NotificationType.SUCCESS)
        }
    }

    fun onModelQuery(query: String) {
        launch {
            // Fetches up to 20 smartphone models for the organization and country. A failure just
            // leaves the list empty, with no notification.
            val models = runCatching { deviceRepository.getSmartphoneModels(query.trim(), 0, 20, country, organization.id, TradeinModes.SMARTPHONE) }.getOrNull()
            update { it.copy(models = models.orEmpty()) }
        }
    }

    fun onCarrier(carrier: DeviceCarrierModes) {
        update { it.copy(carrier = carrier) }
        // Reloads the chosen model's prices under the new carrier; with no model chosen, nothing
        // loads.
        state.value.model?.let(::onModel)
    }

    /** Reads the price of every capacity and grade of [model], and the campaigns for it. */
    fun onModel(model: DeviceModel) {
        // A newer choice of model or carrier cancels the load still running.
        modelJob?.cancel()
        // Prices and campaigns are cleared at once, so the old model's numbers never show under
        // the new model's name.
        update { it.copy(model = model, prices = emptyMap(), campaigns = emptyMap()) }
        modelJob = launch {
            // The carrier is read inside the coroutine, after onCarrier's update, so it is the
            // newly chosen one.
            val carrier = state.value.carrier
            // The brand name is needed for the campaign search; if it cannot be read it stays "".
            val brand = runCatching { deviceRepository.getDeviceBrand(model.brandId)?.name }.getOrNull().orEmpty()
            val capacities = runCatching { repository.getDeviceModelCapacitiesWithPricing(model.id, organization.id) }.getOrNull().orEmpty()
            var pricingFailed = false
            // This makes one pricing call per capacity and grade, in sequence: three capacities
            // over four grades are twelve calls. A failed call leaves that price null, and the
            // flag turns all failures into one notification.
            val prices = capacities.associateWith { capacity ->
                getStandardGrading().associateWith { grade ->
                    runCatching { repository.getTradeinPricing(country, carrier, grade, organization.id, capacity.id) }
                        .onFailure { pricingFailed = true }.getOrNull()?.price
                }
            }
            // Campaigns are searched per capacity by brand, model and capacity name. A failure
            // gives that capacity an empty list, silently.
            val campaigns = capacities.associateWith { capacity ->
                runCatching {
                    repository.searchDeviceCampaigns(store.id, organization.id, country, brand, model.name, capacity.name, null, 20, 0)
                }.getOrNull().orEmpty()
            }
            // Cancellation was swallowed above, so this stops a superseded load before it can
            // notify or overwrite the newer model's prices.
            coroutineContext.ensureActive()
            if (pricingFailed) notify("Some prices could not be loaded.")
            update { it.copy(brand = brand, prices = prices, campaigns = campaigns) }
        }
    }
}
