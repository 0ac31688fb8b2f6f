/*
 * Pairs an integer organization id with a country code string, serializable by
 * kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class PricingDeviceModelIdsRequest(
    val organizationId: Int,
    val countryCode: String
)
