/*
 * Posts an activity-feed entry for a device check-in, returning Success with the server response
 * or an Error built from a caught ServiceException.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.CheckInActivityFeedResult
import com.ralrovio.checkin.server.model.device.CreateActivityFeedRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

suspend fun CheckInRepository.createDeviceCheckInActivityFeedResult(req: CreateActivityFeedRequest) : CheckInActivityFeedResult {
    return try {
        val response = apiClient.device.createDeviceCheckInActivityFeed(req)
        CheckInActivityFeedResult.Success(response)
    }
    catch (e: ServiceException) {
        // The exception is logged before the Error is built, so the full failure stays in the logs
        // while callers receive only the code and generic message.
        CheckInRepository.logger.w(e) { "Unexpected error message" }
        val errorMessage = MR.strings.notifications_unexpected_error_occurred.localized()
        val code = e.exceptionStatusCode()
        val responseError = ResponseErrorData(code, errorMessage)
        CheckInActivityFeedResult.Error(responseError)
    }
}
