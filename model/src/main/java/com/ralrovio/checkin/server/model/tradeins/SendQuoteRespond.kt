/*
 * Carries a single TradeinQuote that may be null, so readers must check for it.
 */
package com.ralrovio.checkin.server.model.tradeins

import com.adcentral.client.model.tradeins.TradeinQuote
import kotlinx.serialization.Serializable

@Serializable
data class SendQuoteRespond(
    val tradeinQuote: TradeinQuote?
)
