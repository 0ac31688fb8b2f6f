/*
 * Fetches one page of hashtags for a check-in on the IO dispatcher, forwarding limit and offset
 * unchanged, and returns ListHashtagsResult.Success with the client's result.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.ralrovio.checkin.server.model.device.ListHashtagsResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CheckInRepository.getHashtags(
    checkInId: String,
    limit: Int,
    offset: Int
): ListHashtagsResult {
    return withContext(Dispatchers.IO) {
        try {
            ListHashtagsResult.Success(
                hashtags = apiClient.device.findDeviceCheckInHashtags(checkInId, limit, offset)
            )
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            // Only a ServiceException becomes an Error, after being logged, with its status code
            // and a localized generic message; other exceptions propagate.
            ListHashtagsResult.Error(
                ResponseErrorData(
                    code = e.exceptionStatusCode(),
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }
}
