/*
 * Wraps one DeviceBatch in a serializable payload whose only key is deviceBatch.
 */
package com.ralrovio.checkin.server.model.vendor

import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import kotlinx.serialization.Serializable

@Serializable
data class FindBatchResponse(
    val deviceBatch: DeviceBatch
)
