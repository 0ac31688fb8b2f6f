/*
 * Serializable request body asking for the device brands of one device type.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceBrandsRequest(
    val type: DeviceTypes
)
