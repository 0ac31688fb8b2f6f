/*
 * Sealed outcome for store permissions: either the permission list or optional error details.
 */
package com.ralrovio.checkin.server.model.organization

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class StorePermissionsResult {
    data class Success(val permissions: List<StorePermission>) : StorePermissionsResult()
    /**
     * Error data defaults to null, so an error may carry no details.
     */
    data class Error(val data: ResponseErrorData? = null) : StorePermissionsResult()
}
