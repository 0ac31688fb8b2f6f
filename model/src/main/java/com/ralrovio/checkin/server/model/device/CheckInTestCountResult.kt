/*
 * Sealed outcome holding either a total test count or, on failure, error data that may be absent.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInTestCountResult {
    data class Success(val totalTests: Int) : CheckInTestCountResult()
    data class Error(val data: ResponseErrorData? = null) : CheckInTestCountResult()
}
