/*
 * Sealed outcome with exactly two cases: Success holding configurations, or Error.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.device.DeviceBrandConfiguration
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class BrandConfigurationResult {
    data class Success(val brandConfigurations: List<DeviceBrandConfiguration>) : BrandConfigurationResult()
    /**
     * The error data defaults to null, so an Error may carry no details.
     */
    data class Error(val data: ResponseErrorData? = null) : BrandConfigurationResult()
}
