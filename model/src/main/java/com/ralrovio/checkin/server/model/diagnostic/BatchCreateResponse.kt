/*
 * Serializable wrapper that carries one DeviceBatch under the JSON key deviceBatch.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class BatchCreateResponse(
    val deviceBatch: DeviceBatch,
)
