/*
 * Creates a device check-in through the device API, wrapping the server response in Success or
 * mapping a ServiceException to an Error with its status code.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResult
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInV2Request
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

suspend fun CheckInRepository.createDeviceCheckInResult(req: CreateDeviceCheckInV2Request) : CreateDeviceCheckInResult {
    return try {
        val response = apiClient.device.createDeviceCheckIn(req)
        CreateDeviceCheckInResult.Success(response)
    }
    catch (e: ServiceException) {
        CheckInRepository.logger.w(e) { "Unexpected error message" }
        val errorMessage = MR.strings.notifications_unexpected_error_occurred.localized()
        // The code comes from the exception while the message is always the same localized text,
        // so callers can tell failures apart only by code.
        val code = e.exceptionStatusCode()
        val responseError = ResponseErrorData(code, errorMessage)
        CreateDeviceCheckInResult.Error(responseError)
    }
}
