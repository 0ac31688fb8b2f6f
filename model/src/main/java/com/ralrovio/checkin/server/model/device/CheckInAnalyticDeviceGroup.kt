/*
 * Serializable device count for one device type, paired with a percentage value.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInAnalyticDeviceGroup(
    val deviceType: String,
    val totalDevices: Int,
    val percentage: Double
)
