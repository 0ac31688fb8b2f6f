/*
 * Serializable wrapper that carries a single DeviceCheckInTestRating as its payload.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceCheckInTestRatingResponse(
    val deviceCheckInTestRating: DeviceCheckInTestRating,
)
