/*
 * Immutable trade-in pricing record for one device configuration and organization, pairing
 * per-grade prices with flat damage, carrier and pen deductions.
 */
package com.ralrovio.checkin.server.model.tradeins

import com.adcentral.client.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.Country

/**
 * penDeduction has no default, so callers must still supply it.
 */
data class TradeInPriceData(
    val brand: String,
    val deviceModel: String,
    val carrierMode: String,
    val capacity: Int,
    val grades: List<TradeInGrade>,
    val damageDeduction: Double,
    val carrierDeduction: Double,
    val country: Country,
    val organizationName: String,
    val type: DeviceTypes = DeviceTypes.SMARTPHONE,
    val miscModels: List<String> = emptyList(),
    val penDeduction: Double
)
