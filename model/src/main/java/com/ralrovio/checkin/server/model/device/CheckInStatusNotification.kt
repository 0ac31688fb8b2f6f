/*
 * Describes a notification tied to a check-in status: its texts, type, schedule and whether a
 * check-in URL is added.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.organization.ScheduleType
import com.ralrovio.checkin.server.model.organization.StatusNotificationType
import kotlinx.serialization.Serializable

/**
 * The generated serializer needs each field type, including the two organization types, to be
 * serializable too.
 */
@Serializable
data class CheckInStatusNotification(
    val id: Int,
    val statusId: Int,
    val text: String,
    val subject: String,
    val preview: String,
    val enabled: Boolean,
    val notificationType: StatusNotificationType,
    val scheduleTime: Int,
    val scheduleType: ScheduleType,
    val addCheckInUrl: Boolean
)
