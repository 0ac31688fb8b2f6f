/*
 * Outcome of a device-test list fetch: matching items, or an error with optional details.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceTestsResult {
    /**
     * totalRows is a separate count from deviceTests.size and defaults to 0.
     */
    data class Success(val totalRows: Int = 0, val deviceTests: List<DeviceTest>): DeviceTestsResult()
    data class Error(val data: ResponseErrorData? = null) : DeviceTestsResult()
}
