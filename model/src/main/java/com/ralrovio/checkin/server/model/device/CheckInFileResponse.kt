/*
 * Result of a check-in file operation: Success holds a DeviceCheckInFile, while Error holds
 * optional ResponseErrorData that defaults to null.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInFileResponse {
    data class Success(val checkInFile: DeviceCheckInFile) : CheckInFileResponse()
    data class Error(val data: ResponseErrorData? = null) : CheckInFileResponse()
}
