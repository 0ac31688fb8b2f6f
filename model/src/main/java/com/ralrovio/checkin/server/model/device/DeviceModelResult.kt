/*
 * Outcome that holds either a DeviceModel on success or an error whose detail data defaults to
 * null.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceModelResult {
    data class Success(val model: DeviceModel): DeviceModelResult()
    data class Error(val data: ResponseErrorData? = null): DeviceModelResult()
}
