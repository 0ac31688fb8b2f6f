/*
 * Fetches a check-in's taxes through the device API client and returns a CheckInTaxesResult, so
 * service failures reach callers as values rather than throws.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.CheckInTaxesResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

suspend fun CheckInRepository.findCheckInTaxesRequest(checkInId: String): CheckInTaxesResult {
    // A ServiceException becomes an Error holding its status code and a generic localized message;
    // other exceptions propagate.
    return try {
        val result = apiClient.device.findCheckInTaxes(checkInId)
        CheckInTaxesResult.Success(result)
    } catch (e: ServiceException) {
        // Logged first so the exception's details survive, since the Error only carries a generic
        // message.
        CheckInRepository.logger.w(e, message = "Unexpected error message")
        val errorMessage = MR.strings.notifications_unexpected_error_occurred.localized()
        // Callers tell failures apart by this code alone.
        val statusCode = e.exceptionStatusCode()
        CheckInTaxesResult.Error(ResponseErrorData(statusCode, errorMessage))
    }
}
