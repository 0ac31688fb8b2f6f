/*
 * Serializable wrapper holding a single inventory item, which may be null.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class GetInventoryItemResponse(
    val inventoryItem: InventoryItem?
)
