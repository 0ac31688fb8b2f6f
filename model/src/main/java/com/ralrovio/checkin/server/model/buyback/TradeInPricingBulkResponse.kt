/*
 * Holds one row of a bulk trade-in pricing update, pairing old and new price and deduction values
 * for each device model, carrier, grade and capacity.
 */
package com.ralrovio.checkin.server.model.buyback

import com.adcentral.client.model.core.Country
import kotlinx.serialization.Serializable

/**
 * Defaults let the not-working, brand name and public price fields be absent on decode, while the
 * last-declared pen deduction pair has no default and must be supplied.
 */
@Serializable
data class TradeInPricingBulkResponse(
    val organization: String,
    val deviceModel: String,
    val carrier: String,
    val grade: String,
    val capacity: Int,
    val oldPrice: Double,
    val newPrice: Double,
    val oldScratchDeduction: Double,
    val newScratchDeduction: Double,
    val oldFinanceDeduction: Double,
    val newFinanceDeduction: Double,
    val country: Country?,
    val oldNotWorkingPrice: Double = 0.0,
    val newNotWorkingPrice: Double = 0.0,
    val brandName: String? = null,
    val oldPublicPrice: Double = 0.0,
    val newPublicPrice: Double = 0.0,
    val oldPenDeduction: Double,
    val newPenDeduction: Double
)
