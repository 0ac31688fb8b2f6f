/*
 * Sends a check-in status request through the device API and returns either its response as
 * Success or, on ServiceException, an Error holding the status code and a localized generic
 * message.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.CheckInStatusResult
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

suspend fun CheckInRepository.createCheckInStatusResult(checkInStatus: CreateCheckInStatusRequest) : CheckInStatusResult {
    return try {
        val response = apiClient.device.createCheckInStatus(checkInStatus)
        CheckInStatusResult.Success(response)
    }
    catch (e: ServiceException) {
        CheckInRepository.logger.w(e) { "Unexpected error message" }
        val errorMessage = MR.strings.notifications_unexpected_error_occurred.localized()
        val code = e.exceptionStatusCode()
        val responseError = ResponseErrorData(code, errorMessage)
        CheckInStatusResult.Error(responseError)
    }
}
