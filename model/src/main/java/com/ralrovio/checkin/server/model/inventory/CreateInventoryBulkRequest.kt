/*
 * Serializable payload that batches several item creation requests into one list.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class CreateInventoryBulkRequest(
    val inventoryItems: List<CreateInventoryItemRequest>
)
