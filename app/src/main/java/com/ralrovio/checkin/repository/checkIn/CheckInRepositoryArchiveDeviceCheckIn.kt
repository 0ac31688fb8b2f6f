/*
 * Wraps the device archive call in an ArchiveCheckInsResult, turning a ServiceException into an
 * Error that carries the exception's status code and a localized generic message instead of
 * throwing.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsRequest
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

suspend fun CheckInRepository.archiveDeviceCheckInResult(req: ArchiveCheckInsRequest) : ArchiveCheckInsResult {
    return try {
        apiClient.device.archiveDeviceCheckIn(req)
        // Whatever the call returns is dropped; reaching this line means no exception was thrown,
        // so Success always holds true.
        ArchiveCheckInsResult.Success(true)
    }
    catch (e: ServiceException) {
        CheckInRepository.logger.w(e) { "Unexpected error message" }
        val errorMessage = MR.strings.notifications_unexpected_error_occurred.localized()
        val code = e.exceptionStatusCode()
        val responseError = ResponseErrorData(code, errorMessage)
        ArchiveCheckInsResult.Error(responseError)
    }
}
