/*
 * Represents a list of device batches or an error with nullable details.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceBatchesResult {
    data class Success(
        val totalRows: Int = 0,
        val deviceBatches: List<DeviceBatch>
    ) : DeviceBatchesResult()

    data class Error(
        val data: ResponseErrorData? = null,
    ) : DeviceBatchesResult()
}
