/*
 * Carries the inputs for looking up a trade-in price at a single grade, scoped by country, carrier
 * mode, organization and device model capacity.
 */
package com.ralrovio.checkin.server.model.buyback

import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import kotlinx.serialization.Serializable

@Serializable
data class TradeInPricingByGradeRequest (
    val countryCode: String,
    val carrierMode: DeviceCarrierModes,
    val grade: TradeinGradingTypes,
    val organizationId: Int,
    val deviceModelCapacityId: Int
)
