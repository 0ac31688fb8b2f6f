package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

/**
 * Response for find inventory items of a store
 */
@Serializable
data class FindInventoryItemsForStoreResponse(
    val countInventoryItem: CountInventoryItem,
    val inventoryItems: List<InventoryItem>
)
