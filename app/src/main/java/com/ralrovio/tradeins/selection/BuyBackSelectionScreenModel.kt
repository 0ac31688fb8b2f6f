/*
 * Drives the model-picking step of a smartphone trade-in: a search fills the model list, choosing
 * a model loads its capacities and brand, and choosing a capacity or carrier asks for the top
 * price. Every choice lives in State.selection, which starts as the shared draft and is written
 * back to the draft only after onContinue saves. A new search cancels the running one. Price
 * replies carry a request number, so a slower earlier reply cannot overwrite a newer one. A
 * capacity reply for a model that is no longer selected is dropped.
 */
package com.ralrovio.tradeins.selection

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.device.DeviceModelCapacity
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.client.model.tradein.TradeinModes
import com.ralrovio.checkin.repository.device.DeviceRepository
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.tradeins.TradeInDraft
import com.ralrovio.tradeins.TradeInScreenModel
import com.ralrovio.tradeins.tradeInCountry
import com.ralrovio.coroutines.throwIfCancellation
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Picks the traded-in phone's model, capacity and carrier lock and reads the best price the price
 * list gives for them; [onContinue] records the model on the trade-in.
 */
class BuyBackSelectionScreenModel(
    private val buybackUuid: String,
    private val store: Store,
    private val organization: Organization,
    private val draft: MutableStateFlow<TradeInDraft>,
    private val repository: TradeInsRepository,
    private val deviceRepository: DeviceRepository,
) : TradeInScreenModel<BuyBackSelectionScreenModel.State>(State(selection = draft.value)) {

    /**
     * Screen state: the search text, the model and capacity lists, the choices made so far and the
     * flags for a pending price read or save.
     */
    data class State(
        val query: String = "",
        val models: List<DeviceModel> = emptyList(),
        val capacities: List<DeviceModelCapacity> = emptyList(),
        val selection: TradeInDraft = TradeInDraft(),
        val loadingPrice: Boolean = false,
        val saving: Boolean = false,
    ) {
        /**
         * Continue needs a model and a capacity and no save in progress; the carrier is not
         * checked.
         */
        val canContinue: Boolean get() = selection.model != null && selection.capacity != null && !saving
    }

    /**
     * Worked out once, at construction, from the store and the organization, and used by both the
     * model search and the price read.
     */
    private val country = tradeInCountry(store, organization)
    /**
     * The search now running, kept so the next onSearch can cancel it.
     */
    private var searchJob: Job? = null
    /**
     * Numbers the price reads. Suppose picking a capacity issues read 1 and picking a carrier then
     * issues read 2. If reply 1 arrives last, its number no longer matches, so it is ignored and
     * does not overwrite reply 2.
     */
    private var priceRequest = 0

    /**
     * An empty search runs at once, so the first page of models shows before anything is typed.
     */
    init {
        onSearch("")
    }

    fun onSearch(query: String) {
        // Cancelling first stops an older, slower query from landing its results after those of
        // the newer one.
        searchJob?.cancel()
        update { it.copy(query = query) }
        searchJob = launch {
            // Asks for page 0, at most 30 models, with the query trimmed. On any other failure the
            // list becomes empty and a message is shown.
            val models = runCatching { deviceRepository.getSmartphoneModels(query.trim(), 0, 30, country, organization.id, TradeinModes.SMARTPHONE) }
                .onFailure { it.throwIfCancellation(); notify("The models could not be loaded.") }.getOrNull().orEmpty() // a newer search ends a cancelled one
            update { it.copy(models = models) }
        }
    }

    fun onSelectModel(model: DeviceModel) {
        // A new model clears the capacity, the top price and the capacity list because they
        // belonged to the previous model. The carrier choice is kept.
        update { it.copy(selection = it.selection.copy(model = model, capacity = null, topPrice = null), capacities = emptyList()) }
        launch {
            // If the brand lookup fails or finds no brand, the brand becomes an empty string.
            val brand = runCatching { deviceRepository.getDeviceBrand(model.brandId)?.name }.getOrNull().orEmpty()
            // Capacities the price list knows; without prices, the catalogue's.
            val capacities = runCatching { repository.getDeviceModelCapacitiesWithPricing(model.id, organization.id) }.getOrNull()
                .orEmpty().ifEmpty { runCatching { repository.getDeviceModelCapacities(model.id) }
                    .onFailure { it.throwIfCancellation(); notify("The capacities could not be loaded.") }.getOrNull().orEmpty() }
            // Compares with the model chosen now. If the user picked another model while this ran,
            // the state is left as it is, so the old model's capacities and brand never appear.
            update { if (it.selection.model != model) it else it.copy(capacities = capacities, selection = it.selection.copy(brand = brand)) }
        }
    }

    /**
     * Stores the capacity, then tries a price read for the new combination.
     */
    fun onSelectCapacity(capacity: DeviceModelCapacity) {
        update { it.copy(selection = it.selection.copy(capacity = capacity)) }
        readPrice()
    }

    /**
     * Stores the carrier, then tries a price read, which does nothing until a capacity is chosen.
     */
    fun onSelectCarrier(carrier: DeviceCarrierModes) {
        update { it.copy(selection = it.selection.copy(carrier = carrier)) }
        readPrice()
    }

    /**
     * Sends no request without both a model and a capacity; the carrier always travels with the
     * request.
     */
    private fun readPrice() {
        // The request uses this snapshot, so a choice made after this point starts its own read.
        val selection = state.value.selection
        val model = selection.model ?: return
        val capacity = selection.capacity ?: return
        update { it.copy(loadingPrice = true) }
        // The number is taken before launching, so the order of calls decides which reply counts,
        // not the order in which replies arrive.
        val request = ++priceRequest
        launch {
            val price = runCatching { repository.getTradeinTopPricing(country, organization.id, model.id, selection.carrier, capacity.id) }.getOrNull()
            // A stale reply leaves loadingPrice alone; only the latest reply clears it.
            if (request != priceRequest) return@launch
            // A null price covers both a failed call and a combination with no price set.
            if (price == null) notify("No price is set for this device.")
            // A missing price clears any earlier top price rather than keeping it.
            update { it.copy(loadingPrice = false, selection = it.selection.copy(topPrice = price?.price)) }
        }
    }

    /** Records the model on the trade-in and hands the selection on; true when saved. */
    suspend fun onContinue(): Boolean {
        // Reads the selection once; later changes are not saved by this call.
        val selection = state.value.selection
        val model = selection.model ?: return false
        // While saving, canContinue is false, which blocks a second tap.
        update { it.copy(saving = true) }
        // Sends the brand loaded in onSelectModel and the model name. The IMEI comes from the
        // draft's trade-in, or is empty when there is none.
        val saved = repository.updateBuyBackTestMade(
            id = buybackUuid, deviceId = "", deviceManufacturer = selection.brand, deviceModel = model.name,
            deviceType = DeviceTypes.SMARTPHONE.rawValue, imei = selection.buyBack?.imei.orEmpty(), color = ""
        )
        // The flag is cleared before the result is checked, so the button works again after a
        // failed save.
        update { it.copy(saving = false) }
        // A null reply means the save failed; the draft is left unchanged.
        if (saved == null) {
            notify("The device could not be saved.")
            return false
        }
        // The draft takes the whole selection, including capacity, carrier and top price. When it
        // has a trade-in, that trade-in's manufacturer and model are also updated; a null trade-in
        // stays null.
        draft.value = selection.copy(buyBack = selection.buyBack?.copy(deviceManufacturer = selection.brand, deviceModel = model.name))
        return true
    }
}
