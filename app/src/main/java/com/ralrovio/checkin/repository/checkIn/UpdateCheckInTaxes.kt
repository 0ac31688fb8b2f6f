/*
 * Sends a check-in's new tax value and store id to the device API on the IO dispatcher, and turns
 * the outcome into a CheckInResult for the caller.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.CheckInResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * checkInId, taxes and storeId are passed to the API unchanged, with no range or emptiness check
 * here.
 */
suspend fun CheckInRepository.updateCheckInTaxesRequest(checkInId: String, taxes: Double, storeId: Int): CheckInResult =
    withContext(Dispatchers.IO) {
        try {
            // Wraps the server's returned check-in; a ServiceException becomes an Error instead of
            // propagating.
            CheckInResult.Success(
                deviceCheckIn = apiClient.device.updateCheckInTaxes(checkInId, taxes, storeId)
            )
        } catch (e: ServiceException) {
            // Only ServiceException is caught; any other exception still propagates out of
            // withContext to the caller.
            logger.log(level= Logger.Level.WARN, tag = logger.tag, throwable = e) { "Unexpected error message" }
            val message = MR.strings.notifications_unexpected_error_occurred.localized()
            // Code comes from the exception; message is always the generic localized text.
            CheckInResult.Error(data = ResponseErrorData(code = e.exceptionStatusCode(), message = message))
        }
    }
