/*
 * Serializable pair linking an inventory item id to a model name.
 */
package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

@Serializable
data class InventoryItemsModel(val inventoryItemId: Int, val modelName: String)
