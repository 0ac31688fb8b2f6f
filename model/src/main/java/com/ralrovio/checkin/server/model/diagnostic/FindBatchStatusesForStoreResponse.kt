/*
 * Serializable response that wraps a list of BatchStatus entries in one field.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class FindBatchStatusesForStoreResponse(
    val batchStatuses : List<BatchStatus>
)
