/*
 * Serializable request carrying paging, store, text query, date filter and status set for finding
 * device batches.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.device.DateFilter
import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceBatchesRequest(
    val offset:Int = 0,
    val limit:Int = MAX_LIMIT,
    val storeId:Int,
    val query: String = "",
    val dateFilter: DateFilter,
    val statuses: Set<String>
) {
    companion object {
        /**
         * Used as the default limit when a decoded or constructed request omits it.
         */
        const val MAX_LIMIT = 50
    }
}
