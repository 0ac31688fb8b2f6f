/*
 * Sealed result type with two cases: Success carries a nullable item, and Error carries optional
 * error data that defaults to null.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class GetInventoryItemResult {
    data class Success(val inventoryItem: InventoryItem?) : GetInventoryItemResult()
    data class Error(val data: ResponseErrorData? = null) : GetInventoryItemResult()
}
