/*
 * Success holds CategoryOther entries; Error holds optional ResponseErrorData, null by default, so
 * callers must handle missing error details.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class InventoryOtherPartsResult {
    data class Success(val inventoryOtherParts: List<CategoryOther>) : InventoryOtherPartsResult()
    data class Error(val data: ResponseErrorData? = null) : InventoryOtherPartsResult()
}
