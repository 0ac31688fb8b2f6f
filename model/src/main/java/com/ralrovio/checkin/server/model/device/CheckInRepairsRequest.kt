/*
 * Serializable request body for a priced repair line on a check-in; inventoryItemId may be left
 * out when decoding and then defaults to null.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInRepairsRequest(
    val checkInId: String,
    val description: String,
    val unitPrice: Double,
    val quantity: Int,
    val includeTax: Boolean,
    val inventoryItemId: Int? = null
)
