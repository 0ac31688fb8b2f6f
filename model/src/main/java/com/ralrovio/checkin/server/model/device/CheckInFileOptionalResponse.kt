/*
 * Sealed result: Success may hold no check-in file and Error may hold no error data, so a null
 * file still means success.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInFileOptionalResponse {
    data class Success(
        val checkInFile: DeviceCheckInFile?,
    ) : CheckInFileOptionalResponse()

    data class Error(
        val data: ResponseErrorData? = null,
    ) : CheckInFileOptionalResponse()
}
