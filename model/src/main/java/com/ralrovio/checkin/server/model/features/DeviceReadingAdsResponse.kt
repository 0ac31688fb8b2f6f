/*
 * Serializable wrapper holding the list of device review advertising admin entries from a
 * response.
 */
package com.ralrovio.checkin.server.model.features

import com.adcentral.client.model.device.DeviceReviewAdvertisingAdmin
import kotlinx.serialization.Serializable

@Serializable
data class DeviceReadingAdsResponse(
    val adsList: List<DeviceReviewAdvertisingAdmin>
)
