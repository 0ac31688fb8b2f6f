/*
 * Represents a feedback outcome as either a success holding a boolean or an error with optional
 * details.
 */
package com.ralrovio.checkin.server.model.user

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class UserFeedbackResult {

    data class Success(
        val result: Boolean,
    ) : UserFeedbackResult()

    data class Error(
        val data: ResponseErrorData? = null,
    ) : UserFeedbackResult()
}
