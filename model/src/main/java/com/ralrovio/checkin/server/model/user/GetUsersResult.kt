/*
 * Reports a user fetch as either a list of users with a separate row count, which defaults to 0,
 * or an error.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class GetUsersResult {
    data class Success(val totalRows: Int = 0, val users: List<User>) : GetUsersResult()
    data class Error(val data: ResponseErrorData? = null) : GetUsersResult()
}
