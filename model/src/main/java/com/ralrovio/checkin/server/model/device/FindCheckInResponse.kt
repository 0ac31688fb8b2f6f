/*
 * Wraps a single device check-in as a kotlinx-serializable response body.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindCheckInResponse(
    val checkIn: DeviceCheckIn
)
