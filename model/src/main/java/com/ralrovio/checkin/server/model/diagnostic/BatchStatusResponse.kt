/*
 * Serializable wrapper around one BatchStatus; batchStatus has no default, so decoding requires
 * that key.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class BatchStatusResponse(
    val batchStatus: BatchStatus
)
