/*
 * Wraps a file's content as a single string that kotlinx serialization can encode and decode.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

@Serializable
data class BulkPricingRequest(
    val fileContent: String
)
