/*
 * Serializable paged user query; only totalsDateFilter lacks a default, so callers must always
 * supply it.
 */
package com.ralrovio.checkin.server.model.user

import com.ralrovio.checkin.server.model.device.DateFilter
import kotlinx.serialization.Serializable

@Serializable
data class GetUsersRequest(
    val offset: Int = 0,
    val organizations: List<Int> = listOf(),
    val limit: Int = MAX_LIMIT,
    val query: String = "",
    val totalsDateFilter: DateFilter
) {
    companion object {
        /**
         * Default value of limit.
         */
        const val MAX_LIMIT = 50
    }
}
