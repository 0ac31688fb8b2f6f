/*
 * Serializable payload wrapping a list of DeviceBrandConfiguration items, which must themselves be
 * serializable for encoding to work.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.device.DeviceBrandConfiguration
import kotlinx.serialization.Serializable

@Serializable
data class BrandConfigurationResponse(
    val brandConfigurations: List<DeviceBrandConfiguration>
)
