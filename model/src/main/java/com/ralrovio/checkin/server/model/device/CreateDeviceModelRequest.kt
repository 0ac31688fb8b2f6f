/*
 * Serializable payload carrying a device model's DeviceTypes type, integer brand id, name and list
 * of colour strings.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CreateDeviceModelRequest(
    val type: DeviceTypes,
    val brandId: Int,
    val name: String,
    val colors: List<String>
)
