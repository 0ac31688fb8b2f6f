/*
 * Two-case result: Success holds a User, Error holds optional error data.
 */
package com.ralrovio.checkin.server.model.user

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class VerifyPhoneResult{
    data class Success(val user: User): VerifyPhoneResult()
    /**
     * Data defaults to null, so an Error can carry no details.
     */
    data class Error(val data: ResponseErrorData? = null): VerifyPhoneResult()
}
