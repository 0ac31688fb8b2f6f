/*
 * Serializable response carrying a list of device check-in activity feed entries.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindActivityFeedResponse(
    val activityFeed: List<DeviceCheckInActivityFeed>,
)
