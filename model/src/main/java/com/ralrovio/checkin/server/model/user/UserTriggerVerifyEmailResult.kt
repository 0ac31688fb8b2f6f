/*
 * Sealed verify-email trigger outcome: a Success with expiry, or an Error.
 */
package com.ralrovio.checkin.server.model.user

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class UserTriggerVerifyEmailResult {
    data class Success(val codeExpiresInMillis: Long) : UserTriggerVerifyEmailResult()
    /**
     * Null data means no error details were given.
     */
    data class Error(val data: ResponseErrorData? = null) : UserTriggerVerifyEmailResult()
}
