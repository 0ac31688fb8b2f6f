/*
 * Outcome of a device call: a success carrying one Boolean, or an error whose details may be null.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceResult {
    data class Success(val value: Boolean) : DeviceResult()
    data class Error(
        val data: ResponseErrorData? = null,
    ) : DeviceResult()
}
