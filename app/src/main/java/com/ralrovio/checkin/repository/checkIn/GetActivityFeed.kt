/*
 * Pages through the activity feed of one device check-in, optionally filtered by a text query, and
 * returns a ListActivityFeedResult. The whole response becomes Success. A ServiceException is
 * logged and turned into an Error carrying its status code and a generic localized message.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.ListActivityFeedResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun CheckInRepository.getActivityFeed(
    query: String?,
    checkInId: String,
    limit: Int,
    offset: Int
): ListActivityFeedResult {
    return try {
        // A null query is sent as an empty string, so the client always receives a non-null value.
        // The limit and offset are forwarded unchanged for paging.
        val response = apiClient.device.findActivityFeedForDeviceCheckIn(
            query = query.orEmpty(),
            checkInId = checkInId,
            limit = limit,
            offset = offset
        )
        ListActivityFeedResult.Success(response)
    } catch (exception: ServiceException) {
        logger.w(exception) { "Unexpected error message" }
        ListActivityFeedResult.Error(
            ResponseErrorData(
                code = exception.exceptionStatusCode(),
                message = MR.strings.notifications_unexpected_error_occurred.localized()
            )
        )
    }
}
