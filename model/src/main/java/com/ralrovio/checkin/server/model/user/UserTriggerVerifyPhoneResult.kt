/*
 * Sealed outcome type that is either a success with the code lifetime in milliseconds or an error.
 */
package com.ralrovio.checkin.server.model.user

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class UserTriggerVerifyPhoneResult {
    data class Success(val codeExpiresInMillis: Long): UserTriggerVerifyPhoneResult()
    /**
     * Error details are optional and default to null when none are given.
     */
    data class Error(val data: ResponseErrorData? = null): UserTriggerVerifyPhoneResult()
}
