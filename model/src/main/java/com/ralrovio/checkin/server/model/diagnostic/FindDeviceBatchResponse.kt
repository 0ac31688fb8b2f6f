/*
 * Serializable wrapper around a single DeviceBatch that may be null.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceBatchResponse(
    val deviceBatch: DeviceBatch?
)
