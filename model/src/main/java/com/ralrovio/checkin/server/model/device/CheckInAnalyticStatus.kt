/*
 * Serializable row giving one status's name, color, device count and percentage.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInAnalyticStatus(
    val statusName: String,
    val statusColor: Int,
    val totalDevices: Int,
    val percentage: Double
)
