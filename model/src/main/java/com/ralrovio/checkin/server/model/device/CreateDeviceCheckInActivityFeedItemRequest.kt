/*
 * Serializable wrapper that nests a single CreateActivityFeedRequest under the activityFeedItem
 * key.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CreateDeviceCheckInActivityFeedItemRequest(
    val activityFeedItem: CreateActivityFeedRequest,
)
