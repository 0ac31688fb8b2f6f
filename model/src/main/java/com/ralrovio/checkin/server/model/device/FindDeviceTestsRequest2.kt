/*
 * Serializable search request where only dateFilter is required and every other field falls back
 * to its default when omitted.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceTestsRequest2(
    val query: String = "",
    val dateFilter: DateFilter,
    val brands: List<String> = listOf(),
    val devices: List<String> = listOf(),
    val offset: Int = 0,
    val limit: Int = MAX_LIMIT,
) {
    /**
     * With no offset or limit given, a request starts at offset 0 with a limit of 50.
     */
    companion object {
        /** Default page size. */
        const val MAX_LIMIT = 50
    }
}
