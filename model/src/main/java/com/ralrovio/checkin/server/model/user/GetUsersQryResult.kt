/*
 * Sealed outcome of a users query: either Success with a row count and users, or Error.
 */
package com.ralrovio.checkin.server.model.user

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class GetUsersQryResult {
    data class Success(val totalRows: Int = 0, val users: List<UserQry>) : GetUsersQryResult()
    /**
     * Error data defaults to null, so callers must handle an error that carries no details.
     */
    data class Error(val data: ResponseErrorData? = null) : GetUsersQryResult()
}
