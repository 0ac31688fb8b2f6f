/*
 * Two-case result: a success with device names, or an error.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class FindOtherDevicesResult {
    data class Success(
        val devices: List<String>,
    ): FindOtherDevicesResult()

    /**
     * Error details are optional and default to null.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ): FindOtherDevicesResult()
}
