/*
 * Outcome of a device-model lookup: either the models found, or an error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class FindDeviceModelsResult {
    data class Success(val models: List<DeviceModel>) : FindDeviceModelsResult()
    /**
     * Error details default to null, so callers must handle an error that has no data.
     */
    data class Error(val data: ResponseErrorData? = null) : FindDeviceModelsResult()
}
