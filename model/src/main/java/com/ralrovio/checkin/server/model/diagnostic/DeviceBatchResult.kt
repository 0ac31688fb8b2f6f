/*
 * Represents the result of a single device batch call as either a DeviceBatch or an error with
 * optional details.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceBatchResult {
    data class Success(
        val deviceBatch: DeviceBatch
    ) : DeviceBatchResult()

    data class Error(
        val data: ResponseErrorData? = null,
    ) : DeviceBatchResult()
}
