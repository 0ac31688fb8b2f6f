/*
 * Serializable wrapper holding a list of CategoryOther entries.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class FindInventoryOtherPartsResponse(
    val inventoryOtherParts: List<CategoryOther>,
)
