/*
 * Sealed result of a check-in rating: Success carries the rating, while Error may carry error data
 * or null.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInRatingResult {
    data class Success(
        val deviceCheckInTestRating: DeviceCheckInTestRating,
    ) : CheckInRatingResult()

    data class Error(val data: ResponseErrorData? = null) : CheckInRatingResult()
}
