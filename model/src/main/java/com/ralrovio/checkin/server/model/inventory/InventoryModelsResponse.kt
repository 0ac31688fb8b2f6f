/*
 * Serializable wrapper holding a list of InventoryItemsModel under the single field
 * inventoryModels.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class InventoryModelsResponse(
    val inventoryModels: List<InventoryItemsModel>,
)
