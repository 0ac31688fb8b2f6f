/*
 * Models the outcome of fetching one device reading ad as either success or error.
 */
package com.ralrovio.checkin.server.model.features

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceReadingAdResult {
    /**
     * Success may still carry a null ad.
     */
    data class Success(val adItem: DeviceReadingAd?) : DeviceReadingAdResult()
    data class Error(val data: ResponseErrorData? = null) : DeviceReadingAdResult()
}
