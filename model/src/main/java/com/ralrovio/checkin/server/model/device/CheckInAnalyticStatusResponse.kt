/*
 * Serializable wrapper carrying the list of status rows as one payload.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInAnalyticStatusResponse(
    val rows: List<CheckInAnalyticStatus>
)
