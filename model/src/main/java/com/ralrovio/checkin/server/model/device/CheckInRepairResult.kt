/*
 * Gives the outcome of a repair operation as either the repair or an error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInRepairResult {
    data class Success(val checkInRepair: CheckInRepair) : CheckInRepairResult()
    /**
     * The error details default to null, so callers must allow for a missing payload.
     */
    data class Error(val data: ResponseErrorData? = null) : CheckInRepairResult()
}
