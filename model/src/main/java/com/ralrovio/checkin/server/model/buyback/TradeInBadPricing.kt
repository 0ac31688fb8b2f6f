/*
 * Serializable record of one trade-in's bad and actual prices, with its per-activity-feed pricing
 * entries.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class TradeInBadPricing(
    val tradeIn: Int,
    val badPrice: Double,
    val actualPrice: Double,
    val badActivityFeeds: List<TradeInBadActivityFeedPricing>,
)
