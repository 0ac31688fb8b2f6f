/*
 * Outcome of loading device models: a success with a row count and models, or an error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceModelsResult {
    /**
     * totalRows defaults to 0 and is set apart from models, so it can differ from models.size.
     */
    data class Success(val totalRows: Int = 0, val models: List<DeviceModel>) : DeviceModelsResult()
    data class Error(
        val data: ResponseErrorData? = null
    ) : DeviceModelsResult()
}
