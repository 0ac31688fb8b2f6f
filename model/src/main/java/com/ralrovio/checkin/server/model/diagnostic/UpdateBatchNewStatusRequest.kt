/*
 * Serializable request that pairs a batch id string with a new integer status id.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class UpdateBatchNewStatusRequest(
    val batchId: String,
    val statusId: Int,
)
