/*
 * Serializable request carrying paging, a text query, an archive flag, a date filter and status
 * filters.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceCheckInsRequest(
    val offset: Int = 0,
    val limit: Int = MAX_LIMIT,
    val storeId: Int,
    val query: String = "",
    val isArchived: Boolean = false,
    val dateFilter: DateFilter,
    val statuses: Set<String>
) {

    companion object {
        /**
         * Also serves as the default limit when none is given.
         */
        const val MAX_LIMIT = 50
    }
}
