/*
 * Holds the fields for a device reading ad as a kotlinx serializable value: name, advertising
 * type, three FileRequest values for background, asset and hover, a URL and an integer time.
 */
package com.ralrovio.checkin.server.model.features

import com.adcentral.client.model.device.DeviceReviewAdvertisingTypes
import kotlinx.serialization.Serializable

@Serializable
data class DeviceReadingAdRequest(
    val name: String,
    val type: DeviceReviewAdvertisingTypes,
    val backgroundFile: FileRequest,
    val assetFile: FileRequest,
    val assetHover: FileRequest,
    val url: String,
    val time: Int
)
