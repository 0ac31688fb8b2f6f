/*
 * Sealed outcome holding either one Store on success or optional ResponseErrorData on error.
 */
package com.ralrovio.checkin.server.model.organization

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class StoreResult {
    data class Success(val store: Store) : StoreResult()
    data class Error(val data: ResponseErrorData? = null) : StoreResult()
}
