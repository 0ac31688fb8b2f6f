/*
 * Serializable response carrying the inventory items found for a catalog inventory search.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class FindCatalogInventoryItemsResponse (
    val inventoryItems: List<InventoryItem>
) {
    companion object
}
