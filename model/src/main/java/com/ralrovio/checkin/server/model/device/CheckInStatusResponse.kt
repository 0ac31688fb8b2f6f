/*
 * Serializable body that wraps a single check-in status under the key checkInStatus.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInStatusResponse(
    val checkInStatus: CheckInStatus,
)
