/*
 * Fetches one check-in by id on the IO dispatcher and wraps the outcome in CheckInResult: Success
 * when the lookup finds it, Error with code 404 when it returns null, or Error with the
 * exception's status code and a localized generic message when the client throws ServiceException.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.ralrovio.checkin.server.model.device.CheckInResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CheckInRepository.getCheckIn(id: String): CheckInResult {
    return withContext(Dispatchers.IO) {
        try {
            // The elvis return exits withContext early, so a null never reaches Success.
            CheckInResult.Success(
                apiClient.device.findCheckIn(id) ?: return@withContext CheckInResult.Error(ResponseErrorData(code = 404))
            )
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            CheckInResult.Error(
                ResponseErrorData(
                    code = e.exceptionStatusCode(),
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }
}
