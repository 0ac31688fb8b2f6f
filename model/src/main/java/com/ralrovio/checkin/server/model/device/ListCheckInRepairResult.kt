/*
 * Result of listing check-in repairs: the repair list, or an error whose details may be null.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class ListCheckInRepairResult {

    data class Success(val repairs: List<CheckInRepair>) : ListCheckInRepairResult()

    data class Error(val data: ResponseErrorData? = null) : ListCheckInRepairResult()
}
