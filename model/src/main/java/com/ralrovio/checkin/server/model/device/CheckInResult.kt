/*
 * Sealed outcome: Success holds a DeviceCheckIn, and Error may hold ResponseErrorData.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInResult {
    data class Success(
        val deviceCheckIn: DeviceCheckIn
    ): CheckInResult()

    /**
     * data defaults to null, so an Error can carry no details.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ): CheckInResult()
}
