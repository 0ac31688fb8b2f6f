/*
 * Deletes a check-in status through the device API and turns a ServiceException into an Error
 * response, so callers get a result object instead of a thrown service error.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusResponse
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

suspend fun CheckInRepository.deleteCheckInStatus(id: Int): DeleteCheckInStatusResponse {
    return try {
        apiClient.device.deleteCheckInStatus(id)
    } catch (e: ServiceException) {
        CheckInRepository.logger.w(e, message = "Unexpected error message")
        val errorMessage = MR.strings.notifications_unexpected_error_occurred.localized()
        // The status code comes from the exception, while the message is always the same generic
        // localized text.
        val statusCode = e.exceptionStatusCode()
        DeleteCheckInStatusResponse.Error(ResponseErrorData(statusCode, errorMessage))
    }
}
