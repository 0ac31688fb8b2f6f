/*
 * Builds the offer for a tested phone. The init coroutine loads the buy-back (from the draft or
 * the repository), a price for each standard grade, a suggested grade from the number of recorded
 * issues, and matching campaigns, then fills the state and clears loading. Grade, offer and
 * campaign edits only change state. onAccept stores grade, cost and pricing data, marks the offer
 * accepted, records a chosen campaign, and copies grade and cost back into the shared draft.
 */
package com.ralrovio.tradeins.offer

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import com.adcentral.client.model.tradeins.PricingData
import com.adcentral.client.model.tradeins.TradeInCampaign
import com.adcentral.client.model.tradeins.TradeinDeviceCampaign
import com.ralrovio.checkin.model.tradeins.getStandardGrading
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.tradeins.TradeInDraft
import com.ralrovio.tradeins.TradeInScreenModel
import com.ralrovio.tradeins.tradeInCountry
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Grades the tested phone and makes the offer: the price list's price for each grade (without one,
 * the suggested price weighted by the grade), a campaign bonus, then accept or decline.
 */
class BuyBackOfferScreenModel(
    private val buybackUuid: String,
    carrierLockStatusFromApi: String,
    private val suggestedPrice: Float,
    private val store: Store,
    private val organization: Organization,
    private val draft: MutableStateFlow<TradeInDraft>,
    private val repository: TradeInsRepository,
) : TradeInScreenModel<BuyBackOfferScreenModel.State>(State()) {

    /**
     * The offer is kept as text so partial input can be typed; offerValue parses it.
     */
    data class State(
        val prices: Map<TradeinGradingTypes, Double> = emptyMap(),
        val grade: TradeinGradingTypes = TradeinGradingTypes.A,
        val offer: String = "",
        val campaigns: List<TradeinDeviceCampaign> = emptyList(),
        val campaign: TradeinDeviceCampaign? = null,
        val loading: Boolean = true,
        val saving: Boolean = false,
    ) {
        /**
         * Example: "12,5" reads as 12.5, while "-3" or "abc" gives null.
         */
        val offerValue: Double? get() = offer.replace(',', '.').toDoubleOrNull()?.takeIf { it >= 0 }
        /**
         * Example: an offer of 100.00 with a 15.0 bonus gives 115.0.
         */
        val total: Double get() = (offerValue ?: 0.0) + (campaign?.bonus ?: 0.0)
    }

    /**
     * Worked out once at construction and reused for pricing, campaigns and the accepted pricing
     * data.
     */
    private val country = tradeInCountry(store, organization)
    /**
     * Matches an enum name ignoring case, so "locked" gives LOCKED. Any unmatched string falls
     * back to the draft's carrier.
     */
    private val carrier = DeviceCarrierModes.entries.firstOrNull { it.name.equals(carrierLockStatusFromApi, true) } ?: draft.value.carrier

    init {
        launch {
            val current = draft.value
            // The repository is asked only when the draft holds no buy-back yet.
            val buyBack = current.buyBack ?: repository.getBuyBack(buybackUuid)
            val grades = getStandardGrading()
            // For each grade, the list price is used when a capacity is known and the lookup
            // returns one. Otherwise the suggested price is multiplied by the grade's weight, so
            // 200 at grade C gives 100.0. A failed lookup is swallowed, so one grade cannot stop
            // the others.
            val prices = grades.associateWith { grade ->
                current.capacity?.let { capacity ->
                    runCatching { repository.getTradeinPricing(country, carrier, grade, organization.id, capacity.id) }.getOrNull()?.price
                } ?: (suggestedPrice * WEIGHTS.getValue(grade)).toDouble()
            }
            val grade = suggestedGrade(current.issues.size)
            // A failed search gives an empty list, which hides the campaign section.
            val campaigns = runCatching {
                repository.searchDeviceCampaigns(
                    store.id, organization.id, country, buyBack?.deviceManufacturer.orEmpty(), buyBack?.deviceModel.orEmpty(),
                    current.capacity?.name.orEmpty(), null, 10, 0
                )
            }.getOrNull().orEmpty()
            // Stores the resolved buy-back so the screen's device line and onAccept can use it.
            draft.value = current.copy(buyBack = buyBack)
            // "%.2f" follows the default locale and may print "100,00", which offerValue reads
            // back as 100.0.
            update { it.copy(prices = prices, grade = grade, offer = "%.2f".format(prices[grade] ?: 0.0), campaigns = campaigns, loading = false) }
        }
    }

    /**
     * Choosing a grade replaces any offer typed by hand with that grade's price.
     */
    fun onGrade(grade: TradeinGradingTypes) = update { it.copy(grade = grade, offer = "%.2f".format(it.prices[grade] ?: 0.0)) }

    fun onOffer(value: String) = update { it.copy(offer = value) }

    fun onCampaign(campaign: TradeinDeviceCampaign?) = update { it.copy(campaign = campaign) }

    /** Saves grade and offer and marks the offer accepted; true when done. */
    suspend fun onAccept(): Boolean {
        val s = state.value
        // An invalid offer notifies and returns false before saving is set.
        val offer = s.offerValue ?: return false.also { notify("Enter a valid offer.") }
        val current = draft.value
        val pricing = PricingData(organization.id, current.buyBack?.deviceModel.orEmpty(), country, current.capacityGb, carrier, s.grade, offer)
        update { it.copy(saving = true) }
        // The && short-circuits, so the offer is marked accepted only if the grade save returned a
        // result.
        val saved = repository.updateBuyBackTestGrade(id = buybackUuid, cost = offer.toFloat(), grade = s.grade, pricingData = pricing) != null &&
            repository.updateBuyBackOfferAccepted(buybackUuid) != null
        val buyBack = current.buyBack
        // The campaign is recorded only after both saves, and only with a buy-back in the draft.
        // Its failure only notifies and does not change the result.
        if (saved && s.campaign != null && buyBack != null) {
            runCatching {
                repository.createTradeInCampaign(TradeInCampaign(buybackId = buyBack.id, storeId = store.id, name = s.campaign.name, bonus = s.campaign.bonus))
            }.onFailure { notify("The campaign could not be applied.") }
        }
        // Cleared before any outcome is reported, so the button is enabled again after a failed
        // save.
        update { it.copy(saving = false) }
        if (!saved) notify("The offer could not be saved.")
        else draft.value = current.copy(buyBack = buyBack?.copy(grade = s.grade, cost = offer))
        return saved
    }

    companion object {
        /** Share of the best price paid for each grade when the price list has none for it. */
        val WEIGHTS = mapOf(
            TradeinGradingTypes.A to 1f, TradeinGradingTypes.B to 0.75f, TradeinGradingTypes.C to 0.5f,
            TradeinGradingTypes.D to 0.25f, TradeinGradingTypes.F to 0f
        )

        /**
         * Example: two issues give C, three or four give D, and five or more give F.
         */
        fun suggestedGrade(issues: Int) = when (issues) {
            0 -> TradeinGradingTypes.A
            1 -> TradeinGradingTypes.B
            2 -> TradeinGradingTypes.C
            3, 4 -> TradeinGradingTypes.D
            else -> TradeinGradingTypes.F
        }
    }
}
