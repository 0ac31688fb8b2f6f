/*
 * Outcome of a user lookup: Success holds the User, and Error holds optional error data.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class GetUserQryResult {
    data class Success(val user : User) : GetUserQryResult()
    data class Error(val data : ResponseErrorData? = null) : GetUserQryResult()
}
