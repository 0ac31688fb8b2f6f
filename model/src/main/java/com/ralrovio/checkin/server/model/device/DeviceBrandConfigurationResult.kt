/*
 * Two-way outcome: success carries the device configuration list, and error carries optional
 * details.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceBrandConfigurationResult {
    data class Success(
        val devices: List<DeviceBrandConfiguration>
    ) : DeviceBrandConfigurationResult()
    /**
     * Error details default to null, so handlers must allow missing data.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ) : DeviceBrandConfigurationResult()
}
