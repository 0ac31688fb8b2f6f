/*
 * Serializable wrapper holding the list of device brand configurations.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceBrandConfigurationResponse(
    val devices: List<DeviceBrandConfiguration>
)
