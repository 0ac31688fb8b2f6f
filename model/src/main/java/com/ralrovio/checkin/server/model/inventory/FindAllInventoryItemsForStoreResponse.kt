/*
 * Serializable wrapper carrying the inventory items found for a store request.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class FindAllInventoryItemsForStoreResponse(
    val inventoryItems: List<InventoryItem>,
)
