/*
 * Serializable record of how many devices share one device type and model.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInAnalyticDevice(
    val deviceType: String,
    val deviceModel: String,
    val totalDevices: Int
)
