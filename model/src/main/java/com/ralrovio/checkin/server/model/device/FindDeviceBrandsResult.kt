/*
 * Outcome of a device brand lookup: either Success with the brands or Error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class FindDeviceBrandsResult {
    data class Success(
        val brands: List<DeviceBrand>
    ) : FindDeviceBrandsResult()

    /**
     * Error details are optional and default to null when none are supplied.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ) : FindDeviceBrandsResult()
}
