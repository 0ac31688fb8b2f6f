/*
 * Pushes new check-in status settings to the device API on the IO dispatcher and reports either
 * the status the server returns or an error result.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CheckInRepository.updateCheckInStatusSettings(checkInStatus: CheckInStatus): CheckInStatusResult =
    withContext(Dispatchers.IO) {
        try {
            val res = apiClient.device.updateCheckInStatus(checkInStatus)
            // Success carries the status taken from the server response, not the argument that was
            // passed in.
            CheckInStatusResult.Success(checkInStatus = res.checkInStatus)
        } catch (e: ServiceException) {
            logger.log(level= Logger.Level.WARN, tag = logger.tag, throwable = e) { "Unexpected error message" }
            // Errors pair the exception's status code with a localized generic notification
            // message, and the exception details go only to the warning log.
            val message = MR.strings.notifications_unexpected_error_occurred.localized()
            CheckInStatusResult.Error(data = ResponseErrorData(code = e.exceptionStatusCode(), message = message))
        }
    }
