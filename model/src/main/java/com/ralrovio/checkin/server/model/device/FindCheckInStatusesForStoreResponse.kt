/*
 * Wraps the list of check-in statuses for a store as a serializable response.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindCheckInStatusesForStoreResponse(
    val checkInStatuses: List<CheckInStatus>
)
