/*
 * Holds an organization UUID, country code, file name and trade-in signature type as one
 * serializable request value.
 */
package com.ralrovio.checkin.server.model.buyback

import com.adcentral.client.model.tradein.TradeinSignatureTypes
import kotlinx.serialization.Serializable

@Serializable
data class TradeInTemplateRequest(
    val organizationUuid: String,
    val countryCode: String,
    val fileName: String,
    val type: TradeinSignatureTypes,
)
