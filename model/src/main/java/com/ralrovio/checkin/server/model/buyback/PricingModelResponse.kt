/*
 * Wraps one trade-in pricing result, which may be null.
 */
package com.ralrovio.checkin.server.model.buyback

import com.adcentral.client.model.tradeins.TradeInPricing
import kotlinx.serialization.Serializable

@Serializable
data class PricingModelResponse(
    val pricing: TradeInPricing?
)
