/*
 * Bundles a country code, organization id and model id, plus an optional carrier mode and capacity
 * id, into one serializable value.
 */
package com.ralrovio.checkin.server.model.buyback

import com.adcentral.client.model.device.DeviceCarrierModes
import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be left out of input when decoding.
 */
@Serializable
data class TradeInTopPricingRequest(
    val countryCode: String,
    val carrierMode: DeviceCarrierModes? = null,
    val organizationId: Int,
    val deviceModelCapacityId: Int? = null,
    val modelId: Int,
)
