/*
 * Fetches check-in status analytics for one store over a date range through the device API client.
 * It wraps the outcome in a result type, so callers branch on Success or Error instead of catching
 * exceptions. A ServiceException becomes an Error holding its status code and a generic localized
 * message.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.model.DateRange
import com.ralrovio.checkin.server.model.device.CheckInAnalyticStatusResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun CheckInRepository.findCheckInsStatusAnalyticsBody(
    storeId: Int,
    range: DateRange
): CheckInAnalyticStatusResult {
    return try {
        val response = apiClient.device.findCheckInsStatusAnalytics(storeId, range)
        // Only the response rows are passed on. Exceptions other than ServiceException are not
        // caught and reach the caller.
        CheckInAnalyticStatusResult.Success(response.rows)
    } catch (exception: ServiceException) {
        logger.w(exception) { "Unexpected error message" }
        CheckInAnalyticStatusResult.Error(
            ResponseErrorData(
                code = exception.exceptionStatusCode(),
                message = MR.strings.notifications_unexpected_error_occurred.localized()
            )
        )
    }
}
