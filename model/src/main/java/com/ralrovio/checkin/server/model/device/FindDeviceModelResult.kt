/*
 * Sealed outcome of one device-model lookup, so callers must handle both Success and Error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class FindDeviceModelResult
{
    data class Success(
        val model: DeviceModel
    ) : FindDeviceModelResult()

    // data defaults to null, so an Error can carry no details.
    data class Error(
        val data: ResponseErrorData? = null
    ) : FindDeviceModelResult()

}
