/*
 * Serializable request for one page of a device check-in's hashtags; omitted offset defaults to 0
 * and omitted limit to MAX_LIMIT, 50.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceCheckInHashtagRequest(
    val offset: Int = 0,
    val limit: Int = MAX_LIMIT,
    val deviceCheckInId: String
) {
    companion object {
        const val MAX_LIMIT = 50
    }
}
