/*
 * Result of a device-brand lookup by name: either a list of brands or an error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceBrandsByNameResult {

    data class Success(val brands: List<DeviceBrand>): DeviceBrandsByNameResult()

    /**
     * Error details default to null, so an error may carry none.
     */
    data class Error(val data: ResponseErrorData? = null): DeviceBrandsByNameResult()

}
