/*
 * Sealed outcome of a device reading ad metric lookup, either success or error.
 */
package com.ralrovio.checkin.server.model.features

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class FindDeviceReadingAdMetricResult {

    /**
     * A null metric still counts as success.
     */
    data class Success(
        val deviceReadingAdMetric: DeviceReadingAdMetric?,
    ) : FindDeviceReadingAdMetricResult()

    data class Error(
        val data: ResponseErrorData? = null,
    ) : FindDeviceReadingAdMetricResult()

}
