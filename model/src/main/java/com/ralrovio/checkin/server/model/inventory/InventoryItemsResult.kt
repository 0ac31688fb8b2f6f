/*
 * Result of a list request: Success pairs the items with a count that defaults to a
 * default-constructed CountInventoryItem, and Error's details default to null.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class InventoryItemsResult {
    data class Success(val countInventoryItem: CountInventoryItem = CountInventoryItem(), val inventoryItems: List<InventoryItem>) : InventoryItemsResult()
    data class Error(val data: ResponseErrorData? = null) : InventoryItemsResult()
}
