/*
 * Wraps a single template string as a serializable response value.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class TradeInTemplateResponse(
    val template: String,
)
