/*
 * Serializable payload that pairs a list of model names with a single country code.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class TradeInDefaultPricingsRequest(
    val modelNames: List<String>,
    val countryCode: String,
)
