/*
 * Serializable response wrapping a list of DeviceCheckInHashtag values.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceCheckInHashtagResponse(
    val hashtags: List<DeviceCheckInHashtag>
)
