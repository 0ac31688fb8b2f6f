/*
 * Result of deleting a device grade: a boolean success or an error whose details are optional.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeleteDeviceGradeResult {
    data class Success(val result: Boolean) : DeleteDeviceGradeResult()
    /**
     * Without the Serializable annotation, this result is not encoded by kotlinx.serialization.
     */
    data class Error(val data: ResponseErrorData? = null) : DeleteDeviceGradeResult()
}
