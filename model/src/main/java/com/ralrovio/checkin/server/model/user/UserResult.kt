/*
 * Closed set of outcomes for a user operation: Success holds a User, Error holds optional error
 * data.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class UserResult {
    data class Success(val user: User) : UserResult()
    /**
     * Data defaults to null, so an Error can be built without details.
     */
    data class Error(val data: ResponseErrorData? = null) : UserResult()
}
