/*
 * Serializable request naming a device reading ad file by numeric id and file type.
 */
package com.ralrovio.checkin.server.model.features

import com.adcentral.client.model.device.DeviceReviewAdvertisingFileTypes

import kotlinx.serialization.Serializable

@Serializable
data class GetDeviceReadingAdFileRequest(
    val id: Int,
    val type: DeviceReviewAdvertisingFileTypes,
)
