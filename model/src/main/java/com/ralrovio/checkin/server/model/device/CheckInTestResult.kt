/*
 * Sealed outcome holding either one device test or error data that may be absent, so a `when` over
 * it covers exactly two cases.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInTestResult {
    data class Success(val deviceTest: DeviceTest) : CheckInTestResult()
    data class Error(val data: ResponseErrorData? = null) : CheckInTestResult()
}
