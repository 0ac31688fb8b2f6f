/*
 * Immutable value for one trade-in grade; notWorkingPrice defaults to zero when omitted.
 */
package com.ralrovio.checkin.server.model.tradeins

import com.adcentral.client.model.tradein.TradeinGradingTypes

data class TradeInGrade(
    val grade: TradeinGradingTypes,
    val price: Double,
    val notWorkingPrice: Double = 0.0,
    val publicPrice: Double
)
