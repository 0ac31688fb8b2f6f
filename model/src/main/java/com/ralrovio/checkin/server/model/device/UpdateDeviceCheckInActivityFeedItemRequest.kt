/*
 * Serializable request wrapper holding one non-null UpdateActivityFeedRequest as its only field.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDeviceCheckInActivityFeedItemRequest(
    val activityFeedItem: UpdateActivityFeedRequest,
)
