/*
 * Serializable request holding a model name, integer capacity, country code and carrier mode; none
 * has a default, so decoding needs all four.
 */
package com.ralrovio.checkin.server.model.buyback

import com.adcentral.client.model.device.DeviceCarrierModes
import kotlinx.serialization.Serializable

@Serializable
data class TradeInDefaultPricingRequest(
    val modelName: String,
    val capacity: Int,
    val countryCode: String,
    val carrierMode: DeviceCarrierModes
)
