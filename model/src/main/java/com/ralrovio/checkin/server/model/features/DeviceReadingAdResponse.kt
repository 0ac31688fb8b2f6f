/*
 * Wraps one DeviceReviewAdvertising item as a kotlinx serializable value; the item may be null.
 */
package com.ralrovio.checkin.server.model.features

import com.adcentral.client.model.device.DeviceReviewAdvertising
import kotlinx.serialization.Serializable

@Serializable
data class DeviceReadingAdResponse(
    val adItem: DeviceReviewAdvertising?
)
