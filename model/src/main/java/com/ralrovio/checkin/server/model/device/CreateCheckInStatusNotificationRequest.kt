/*
 * Holds the data sent to create a notification tied to a check-in status, with its text, schedule
 * and flags.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.organization.ScheduleType
import com.ralrovio.checkin.server.model.organization.StatusNotificationType
import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized field keys, so renaming a property changes the encoded
 * format.
 */
@Serializable
data class CreateCheckInStatusNotificationRequest(
        val statusId: Int,
        val text: String,
        val subject: String,
        val preview: String,
        val enabled: Boolean,
        val notificationType: StatusNotificationType,
        val scheduleTime:Int,
        val scheduleType: ScheduleType,
        val addCheckInUrl: Boolean
)
