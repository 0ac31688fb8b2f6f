/*
 * Asks the device API for the repairs attached to one check-in and returns a
 * ListCheckInRepairResult instead of throwing. The whole response is wrapped as Success. A
 * ServiceException is logged as a warning and becomes an Error with its status code and the
 * localized unexpected-error message.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.ListCheckInRepairResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun CheckInRepository.findRepairsForCheckIn(
    checkInId: String
): ListCheckInRepairResult {
    return try {
        val response = apiClient.device.findRepairsForCheckIn(checkInId)
        // Unlike the brand and model lookups, the response is wrapped whole rather than unpacking
        // one field.
        ListCheckInRepairResult.Success(response)
    } catch (exception: ServiceException) {
        logger.w(exception) { "Unexpected error message" }
        ListCheckInRepairResult.Error(
            ResponseErrorData(
                code = exception.exceptionStatusCode(),
                message = MR.strings.notifications_unexpected_error_occurred.localized()
            )
        )
    }
}
