/*
 * Serializable payload carrying the single boolean answer to a SKU verification request.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class VerifyInventoryItemSkuResponse(
    val result: Boolean,
)
