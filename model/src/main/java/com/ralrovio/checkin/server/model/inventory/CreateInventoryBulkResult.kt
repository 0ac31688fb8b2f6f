/*
 * Sealed outcome of a bulk creation, matched exhaustively as either a success flag or an error.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CreateInventoryBulkResult {
    data class Success(val result: Boolean) : CreateInventoryBulkResult()
    /**
     * Data defaults to null, so callers must handle it being absent.
     */
    data class Error(val data: ResponseErrorData? = null) : CreateInventoryBulkResult()
}
