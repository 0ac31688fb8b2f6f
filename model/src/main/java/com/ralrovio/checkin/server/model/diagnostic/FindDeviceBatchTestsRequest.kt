/*
 * Serializable request for a paged, filtered lookup of tests within one batch; fields left out of
 * the input take their declared defaults.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceBatchTestsRequest(
    val offset: Int = 0,
    val limit: Int = MAX_LIMIT,
    val batchId: String,
    val query: String = "",
    val lockStatuses: List<String>,
    val deviceModels: List<String>,
    val deviceGrades: List<String>,
) {

    companion object {
        /**
         * Used as the limit when a request leaves it out.
         */
        const val MAX_LIMIT = 50
    }
}
