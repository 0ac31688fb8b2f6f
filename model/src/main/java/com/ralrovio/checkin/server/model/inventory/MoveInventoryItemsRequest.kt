/*
 * Serializable request body holding the list of inventory items to move together.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class MoveInventoryItemsRequest(
    val items: List<MoveInventoryItem>
)
