/*
 * Serializable reply that carries only the identifier of the created buyback file.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class BuybackFileCreateResponse(
    val fileId: String,
)
