/*
 * Models the outcome of fetching the device reading ads list: success holds the list, error holds
 * optional details.
 */
package com.ralrovio.checkin.server.model.features

import com.adcentral.client.model.device.DeviceReviewAdvertisingAdmin
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceReadingAdsResult {
    data class Success(val adsList: List<DeviceReviewAdvertisingAdmin>) : DeviceReadingAdsResult()
    data class Error(val data: ResponseErrorData? = null) : DeviceReadingAdsResult()
}
