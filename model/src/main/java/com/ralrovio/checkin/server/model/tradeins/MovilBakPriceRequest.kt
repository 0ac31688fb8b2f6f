/*
 * Carries a device model and storage as a serializable price lookup request.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

@Serializable
data class MovilBakPriceRequest(
    val deviceModel: String,
    val deviceStorage: String
)
