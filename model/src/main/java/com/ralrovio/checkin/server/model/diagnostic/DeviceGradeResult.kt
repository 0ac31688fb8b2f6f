/*
 * Closed outcome type: Success carries a DeviceGrade, Error carries optional ResponseErrorData.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceGradeResult {
    data class Success(val deviceGrade: DeviceGrade) : DeviceGradeResult()
    /**
     * Error data defaults to null, so Error() is valid without details.
     */
    data class Error(val data: ResponseErrorData? = null) : DeviceGradeResult()
}
