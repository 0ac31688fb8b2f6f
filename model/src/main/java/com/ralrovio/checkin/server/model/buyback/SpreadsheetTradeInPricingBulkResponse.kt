/*
 * Serializable result pairing a list of error strings with a list of TradeInPricingBulkResponse
 * entries.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class SpreadsheetTradeInPricingBulkResponse(
    val errors: List<String>,
    val bulkResponse: List<TradeInPricingBulkResponse>
)
