/*
 * Serializable payload wrapping the analytic device rows as one list.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInAnalyticDeviceResponse(
    val rows: List<CheckInAnalyticDevice>
)
