/*
 * Outcome of an analytic device fetch: the rows on success, or an error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInAnalyticDeviceResult {
    data class Success(
        val rows: List<CheckInAnalyticDevice>
    ) : CheckInAnalyticDeviceResult()

    /**
     * Error details default to null, so an error may carry none.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ) : CheckInAnalyticDeviceResult()
}
