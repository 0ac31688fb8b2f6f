/*
 * Kotlinx-serializable data class holding a single integer id and no other fields.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DeleteBatchStatusRequest(
    val id: Int
)
