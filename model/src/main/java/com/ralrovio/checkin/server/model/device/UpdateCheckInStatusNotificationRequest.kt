/*
 * Serializable request value carrying one check-in status notification's content, on/off state and
 * schedule, for updating the notification identified by id.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.organization.ScheduleType
import kotlinx.serialization.Serializable

@Serializable
data class UpdateCheckInStatusNotificationRequest(
    val id: Int,
    val text: String,
    val subject: String,
    val preview: String,
    val enabled: Boolean,
    val scheduleTime: Int,
    val scheduleType: ScheduleType,
    val addCheckInUrl: Boolean,
)
