/*
 * Serializable record pairing a numeric id and name with a device type.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceBrandFormat(
    val id: Int,
    val name: String,
    val deviceType: DeviceTypes
)
