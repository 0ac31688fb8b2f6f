/*
 * Two-case result: Success holds a Boolean flag, Error holds optional error data.
 */
package com.ralrovio.checkin.server.model.customer

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class BulkInsertResult {
    data class Success(val result: Boolean): BulkInsertResult()
    /**
     * Data defaults to null, so an Error can be built without details.
     */
    data class Error(val data: ResponseErrorData? = null): BulkInsertResult()
}
