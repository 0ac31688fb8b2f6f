/*
 * Sealed result type: Success carries the device check-in activity feed, while Error carries
 * optional error details.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInActivityFeedResult {

    data class Success(val deviceCheckInActivityFeed: DeviceCheckInActivityFeed) : CheckInActivityFeedResult()
    /**
     * Error details may be absent and default to null.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ) : CheckInActivityFeedResult()

}
