/*
 * Sealed outcome holding either the status rows on success or an error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInAnalyticStatusResult {
    data class Success(val rows: List<CheckInAnalyticStatus>) : CheckInAnalyticStatusResult()
    /**
     * Error details are optional and default to null when omitted.
     */
    data class Error(val data: ResponseErrorData? = null) : CheckInAnalyticStatusResult()
}
