/*
 * Sealed outcome type: Success holds the device grades, while Error holds optional error data that
 * defaults to null.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceGradesResult {
    data class Success(val deviceGrades: List<DeviceGrade>) : DeviceGradesResult()
    data class Error(val data: ResponseErrorData? = null) : DeviceGradesResult()
}
