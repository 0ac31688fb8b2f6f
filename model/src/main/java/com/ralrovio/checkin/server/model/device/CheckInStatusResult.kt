/*
 * Sealed outcome holding either one check-in status or, on failure, error data that may be absent.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInStatusResult {
    data class Success(val checkInStatus: CheckInStatus) : CheckInStatusResult()
    data class Error(val data: ResponseErrorData? = null) : CheckInStatusResult()
}
