/*
 * Sends a feedback text for a store through apiClient.user and maps the reply to a
 * UserFeedbackResult. A true result becomes Success, and a false result becomes Error with a
 * localized generic message. A caught ServiceException also becomes Error with that message, plus
 * the exception's status code.
 */
package com.ralrovio.checkin.repository.user

import com.ralrovio.checkin.repository.user.UserRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.user.UserFeedbackResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

@Throws(ServiceException::class)
suspend fun UserRepository.createUserFeedbackRequest(
    storeId: Int,
    content: String
): UserFeedbackResult = try {
    val response = apiClient.user.createUserFeedback(storeId, content)
    when (response.result) {
        true -> UserFeedbackResult.Success(result = true)
        false -> UserFeedbackResult.Error(
            data = ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized()
            )
        )
    }
} catch (e: ServiceException) {
    // Only ServiceException is turned into an Error result; any other exception from the call
    // propagates to the caller.
    logger.w(e)
    UserFeedbackResult.Error(
        data = ResponseErrorData(
            code = e.exceptionStatusCode(),
            message = MR.strings.notifications_unexpected_error_occurred.localized()
        )
    )
}
