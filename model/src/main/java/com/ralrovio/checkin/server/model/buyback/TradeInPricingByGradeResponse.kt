/*
 * Wraps the trade-in price returned for a grade request; the price may be null.
 */
package com.ralrovio.checkin.server.model.buyback

import com.adcentral.client.model.tradeins.TradeInPricing
import kotlinx.serialization.Serializable

@Serializable
data class TradeInPricingByGradeResponse (
    val price: TradeInPricing?
)
