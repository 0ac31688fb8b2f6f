/*
 * Serializable response wrapping the single inventory item returned by one creation request.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class CreateInventoryItemResponse(
    val inventoryItem: InventoryItem
)
