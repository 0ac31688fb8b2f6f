/*
 * Sealed result for ad metric rows: either the list of rows or an error.
 */
package com.ralrovio.checkin.server.model.features

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceReadingAdMetricRowResult {
    data class Success(
        val adsMetricsList: List<DeviceReadingAdMetricRow>
    ) : DeviceReadingAdMetricRowResult()

    /**
     * Error data may be null, so callers must handle a bare failure.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ) : DeviceReadingAdMetricRowResult()
}
