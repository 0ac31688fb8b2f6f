/*
 * Serializable request carrying a text query, an offset and limit window, a country code, an
 * organization id and a TradeinModes value.
 */
package com.ralrovio.checkin.server.model.device

import com.adcentral.client.model.tradein.TradeinModes
import kotlinx.serialization.Serializable

@Serializable
data class DeviceModelsPricingRequest(
    val query: String,
    val offset: Int,
    val limit: Int,
    val countryCode: String,
    val organizationId: Int,
    val testType: TradeinModes
)
