/*
 * Closed two-way outcome that holds either a list of model strings or an error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckedDeviceModelsResult {
    data class Success(val models: List<String>): CheckedDeviceModelsResult()
    /**
     * The error details may be absent, because data defaults to null.
     */
    data class Error(val data: ResponseErrorData? = null): CheckedDeviceModelsResult()
}
