/*
 * Serializable wrapper carrying a list of CheckInRepair entries.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindDeviceCheckInRepairsResponse (
    val checkInRepairs: List<CheckInRepair>,
)
