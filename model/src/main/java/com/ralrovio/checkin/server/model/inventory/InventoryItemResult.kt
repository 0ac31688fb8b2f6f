/*
 * Result of a single-item request: Success holds the item, and Error's data defaults to null when
 * no details are given.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class InventoryItemResult {
    data class Success(val inventoryItem: InventoryItem) : InventoryItemResult()
    data class Error(val data: ResponseErrorData? = null) : InventoryItemResult()
}
