/*
 * Serializable wrapper that carries exactly one DeviceCheckIn, which cannot be null.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCheckInTaxesResponse(
    val checkIn: DeviceCheckIn
)
