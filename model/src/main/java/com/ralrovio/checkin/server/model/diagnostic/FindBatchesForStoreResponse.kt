/*
 * Serializable payload pairing a row total with a list of DeviceBatch entries.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class FindBatchesForStoreResponse(
    val totalRows: Int,
    val deviceBatches: List<DeviceBatch>
)
