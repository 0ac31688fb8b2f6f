/*
 * Wraps device pricing data; pricingData may be null, so callers must handle absence.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

@Serializable
data class MovilBakPriceResponse (
    val pricingData: MovilBakPrice?
)
