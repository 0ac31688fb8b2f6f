/*
 * Serializable request for one device check-in's repairs, with offset and limit for paging.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceCheckInRepairsRequest (
    val offset: Int = 0,
    val limit: Int = MAX_LIMIT,
    val deviceCheckInId: String,
) {
    companion object {
        /**
         * Default page size used when limit is omitted.
         */
        const val MAX_LIMIT = 50
    }
}
