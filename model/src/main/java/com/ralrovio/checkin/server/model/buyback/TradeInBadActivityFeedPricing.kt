/*
 * Serializable record linking an activityFeedId string to a Double badPrice.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class TradeInBadActivityFeedPricing(
    val activityFeedId: String,
    val badPrice: Double,
)
