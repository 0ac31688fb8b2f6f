/*
 * Result type: either Success with a list of DeviceModel values or Error with optional details.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceModelsByNameResult {

    data class Success(
        val models: List<DeviceModel>,
    ) : DeviceModelsByNameResult()

    /**
     * Error data defaults to null, so an error can be created without any response details.
     */
    data class Error(
        val data: ResponseErrorData? = null,
    ) : DeviceModelsByNameResult()
}
