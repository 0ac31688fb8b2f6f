/*
 * Serializable response that wraps one DeviceBatchTest under the deviceBatchTest key.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceBatchTestResponse(
    val deviceBatchTest: DeviceBatchTest,
)
