/*
 * Serializable request for device models, filtered by a DeviceTypes value and a brand id.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceModelsRequest(
    val type : DeviceTypes,
    val brandId : Int
)
