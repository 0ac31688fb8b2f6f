/*
 * Result of listing an activity feed: the feed entries on success, or else an error with optional
 * details.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class ListActivityFeedResult {

    data class Success(val activityFeed: List<DeviceCheckInActivityFeed>) : ListActivityFeedResult()

    data class Error(val data: ResponseErrorData? = null) : ListActivityFeedResult()
}
