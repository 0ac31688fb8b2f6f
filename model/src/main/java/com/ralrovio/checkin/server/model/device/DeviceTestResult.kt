/*
 * Outcome of a single device-test operation: either the resulting DeviceTest, or an error whose
 * details may be absent.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceTestResult {
    data class Success(val deviceTest: DeviceTest) : DeviceTestResult()
    data class Error(val data: ResponseErrorData? = null) : DeviceTestResult()
}
