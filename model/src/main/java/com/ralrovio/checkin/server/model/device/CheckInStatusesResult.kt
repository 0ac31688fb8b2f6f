/*
 * Sealed outcome holding either a list of check-in statuses or, on failure, error data that may be
 * absent.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInStatusesResult {
    data class Success(val checkInStatuses: List<CheckInStatus>) : CheckInStatusesResult()
    data class Error(val data: ResponseErrorData? = null) : CheckInStatusesResult()
}
