/*
 * Serializable search request that pairs a text query with one device check-in id and pages
 * results by limit and offset.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindActivityFeedRequest(
    val query: String,
    val deviceCheckInId: String,
    val limit: Int = MAX_LIMIT,
    val offset: Int = 0,
) {
    companion object {
        /**
         * Used as the default limit when a request leaves it out.
         */
        const val MAX_LIMIT = 50
    }
}
