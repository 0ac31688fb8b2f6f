/*
 * Carries the inputs for a trade-in pricing lookup: device brand, model, organization and country,
 * with capacity, carrier mode and grade optional.
 */
package com.ralrovio.checkin.server.model.buyback

import com.adcentral.client.model.device.DeviceCarrierModes
import com.adcentral.client.model.tradein.TradeinGradingTypes
import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be absent when decoding, while the other four are required.
 */
@Serializable
data class PricingModelRequest(
    val brandName: String,
    val modelName: String,
    val capacity: Int? = null,
    val organizationId: Int,
    val countryCode: String,
    val carrierMode: DeviceCarrierModes? = null,
    val grade: TradeinGradingTypes? = null
)
