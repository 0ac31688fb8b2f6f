/*
 * Serializable payload that holds a list of TradeInPricing entries under the pricings field.
 */
package com.ralrovio.checkin.server.model.buyback

import com.adcentral.client.model.tradeins.TradeInPricing
import kotlinx.serialization.Serializable

@Serializable
data class TradeInDefaultPricingResponse(
    val pricings: List<TradeInPricing>,
)
