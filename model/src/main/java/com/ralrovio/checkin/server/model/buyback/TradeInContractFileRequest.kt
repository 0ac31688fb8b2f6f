/*
 * Serializable request pairing an organization id with a country code.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class TradeInContractFileRequest(
    val organizationId: Int,
    val countryCode: String
)
