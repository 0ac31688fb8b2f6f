/*
 * SKU lookup outcome: Success wraps a list of SKU strings, and Error holds optional error data,
 * null by default.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class InventorySkusResult {
    data class Success(val skusResult: List<String>) : InventorySkusResult()
    data class Error(val data: ResponseErrorData? = null) : InventorySkusResult()
}
