/*
 * Outcome that is either a Success holding one DeviceReadingAdMetric or an Error.
 */
package com.ralrovio.checkin.server.model.features

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceReadingAdMetricResult {
    data class Success(val deviceReadingAdMetric: DeviceReadingAdMetric): DeviceReadingAdMetricResult()
    /**
     * Error data defaults to null, so callers must handle an Error with no details.
     */
    data class Error(val data: ResponseErrorData? = null): DeviceReadingAdMetricResult()
}
