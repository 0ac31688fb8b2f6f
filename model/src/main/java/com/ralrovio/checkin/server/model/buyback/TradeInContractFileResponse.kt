/*
 * Serializable response holding an optional trade-in contract template; it is null when the field
 * is absent.
 */
package com.ralrovio.checkin.server.model.buyback

import com.adcentral.client.model.tradeins.TradeInSettings
import kotlinx.serialization.Serializable

@Serializable
data class TradeInContractFileResponse(
    val contractTemplate: TradeInSettings? = null
)
