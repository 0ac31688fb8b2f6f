/*
 * Serializable wrapper that holds one DeviceCheckInTestRating and is encoded by
 * kotlinx.serialization as a single-field object.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CreateDeviceCheckInTestRatingResponse(
    val deviceCheckInTestRating: DeviceCheckInTestRating
)
