/*
 * Sealed outcome with two cases: Success holds the created DeviceCheckIn, and Error holds optional
 * error details.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

import kotlinx.serialization.Serializable

@Serializable
sealed class CreateDeviceCheckInResult {
    data class Success(val deviceCheckIn: DeviceCheckIn) : CreateDeviceCheckInResult()

    /**
     * Data defaults to null, so an Error can be built without details.
     */
    data class Error(val data: ResponseErrorData? = null) : CreateDeviceCheckInResult()
}
