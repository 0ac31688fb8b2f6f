/*
 * Holds one check-in status for a store: its display name, color, ticket count, status-change and
 * schedule settings, notification flag, mode and read-only flag.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.organization.ScheduleType
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills any missing field with it; an absent schedule,
 * for example, becomes scheduleTime 6 with ScheduleType.HOURS.
 */
@Serializable
data class CheckInStatus(
    val id: Int = 0,
    val storeId: Int = 0,
    val name: String = "",
    val color: Int = 0,
    val totalTickets: Int = 0,
    val enableChangeStatus: Boolean = false,
    val triggeredStatusId: Int = 0,
    val scheduleType: ScheduleType = ScheduleType.HOURS,
    val scheduleTime: Int = 6,
    val hasEnabledNotifications: Boolean = false,
    val mode: DeviceStatusMode = DeviceStatusMode.DEFAULT,
    val readOnly: Boolean = false
)
