/*
 * Reports a phone sign-in as either a custom token or an error whose details may be null.
 */
package com.ralrovio.checkin.server.model.user

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class PhoneAuthResult {
    data class Success(val customToken: String) : PhoneAuthResult()
    data class Error(val data: ResponseErrorData? = null) : PhoneAuthResult()
}
