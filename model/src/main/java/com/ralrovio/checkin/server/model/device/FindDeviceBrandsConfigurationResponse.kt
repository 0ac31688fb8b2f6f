/*
 * Serializable payload that wraps a list of device brand configurations.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceBrandsConfigurationResponse(val configurations: List<DeviceBrandConfiguration>)
