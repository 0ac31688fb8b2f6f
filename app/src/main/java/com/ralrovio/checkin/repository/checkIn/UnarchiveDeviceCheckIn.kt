/*
 * Sends an unarchive request for device check-ins through the API client on the IO dispatcher and
 * wraps the outcome in an ArchiveCheckInsResult.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsRequest
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CheckInRepository.unarchiveDeviceCheckInBody(req: ArchiveCheckInsRequest): ArchiveCheckInsResult {
    return withContext(Dispatchers.IO) {
        try {
            apiClient.device.unarchiveDeviceCheckIn(req = req)

            // The call's return value is ignored; returning from the call without an exception
            // alone counts as success, so the result is always true.
            ArchiveCheckInsResult.Success(result = true)
        } catch (e: ServiceException) {
            logger.log(level= Logger.Level.WARN, tag = logger.tag, throwable = e) { "Unexpected error message" }
            // A ServiceException becomes an Error holding the exception's status code and a
            // localized generic message, so callers branch on the result instead of catching.
            val message = MR.strings.notifications_unexpected_error_occurred.localized()
            ArchiveCheckInsResult.Error(data = ResponseErrorData(code = e.exceptionStatusCode(), message = message))
        }
    }
}
