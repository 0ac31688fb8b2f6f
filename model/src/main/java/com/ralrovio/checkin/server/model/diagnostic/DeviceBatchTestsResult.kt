/*
 * Represents a list of device batch tests or an error.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceBatchTestsResult {
    data class Success(
        val totalRows: Int = 0,
        val deviceBatchTests: List<DeviceBatchTest>
    ) : DeviceBatchTestsResult()

    data class Error(
        val data: ResponseErrorData? = null,
    ) : DeviceBatchTestsResult()
}
