/*
 * Serializable request whose single field is a device type value.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class GetDeviceBrandsRequest(
    val type: DeviceTypes,
)
