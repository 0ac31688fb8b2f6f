/*
 * Serializable request carrying only the integer id of the inventory item.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class DeleteInventoryItemRequest(val id: Int)
