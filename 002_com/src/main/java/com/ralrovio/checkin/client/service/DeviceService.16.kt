package com.ralrovio.checkin.client.service

/**
 * Callers needing later feed pages must pass limit and offset themselves.
 */
class DeviceService {
    // Loads the first page of the activity feed, 20 entries from offset 0.
    suspend fun findActivityFeedForDeviceCheckIn(
        query: String,
        checkInId: String,
    ) = findActivityFeedForDeviceCheckIn(
        query,
        checkInId,
        limit = 20,
        offset = 0
    )
}
