/*
 * Represents one device batch test result; because the class is sealed, a when over Success and
 * Error is exhaustive.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceBatchTestResult {
    data class Success(
        val deviceTest: DeviceBatchTest
    ) : DeviceBatchTestResult()

    /**
     * The error payload defaults to null, so callers cannot assume any details are present.
     */
    data class Error(
        val data: ResponseErrorData? = null,
    ) : DeviceBatchTestResult()
}
