/*
 * Pairs a trade-in status with an amount and a percentage value.
 */
package com.ralrovio.checkin.server.model.tradeins

import com.adcentral.client.model.tradein.TradeinStatusModes

data class StatusGroupSummary(
    val status: TradeinStatusModes,
    val amount: Int,
    val percentage: Double
)
