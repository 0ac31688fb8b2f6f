/*
 * Saves one status notification to the server and returns the stored copy, or null on failure. The
 * id picks the path: the notification is either updated in place or created as a new record for
 * its status. An error result is not thrown. It is reported through the component's output as a
 * localized generic message plus the server's message, and the caller only gets null.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.device.CheckInStatusNotification
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationResult
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusNotificationRequest
import com.ralrovio.checkin.server.model.device.UpdateCheckInStatusNotificationRequest

internal suspend fun StatusSettingsComponentImpl.saveStatusNotificationBlock(
    statusNotification: CheckInStatusNotification,
): CheckInStatusNotification? {
    // A positive id means the notification already exists on the server
    val res =
        if (statusNotification.id > 0) {
            // The update request sends the id instead of statusId and notificationType, and does
            // not carry those two fields.
            checkInRepository.updateStatusNotification(
                UpdateCheckInStatusNotificationRequest(
                    id = statusNotification.id,
                    text = statusNotification.text,
                    subject = statusNotification.subject,
                    preview = statusNotification.preview,
                    enabled = statusNotification.enabled,
                    scheduleTime = statusNotification.scheduleTime,
                    scheduleType = statusNotification.scheduleType,
                    addCheckInUrl = statusNotification.addCheckInUrl,
                ),
            )
        } else {
            // This covers an id of 0 or below, such as the initial templates built with id = 0.
            // statusId and notificationType are sent so the new record is tied to a status and a
            // kind.
            checkInRepository.createStatusNotification(
                CreateCheckInStatusNotificationRequest(
                    statusId = statusNotification.statusId,
                    subject = statusNotification.subject,
                    preview = statusNotification.preview,
                    text = statusNotification.text,
                    enabled = statusNotification.enabled,
                    notificationType = statusNotification.notificationType,
                    scheduleTime = statusNotification.scheduleTime,
                    scheduleType = statusNotification.scheduleType,
                    addCheckInUrl = statusNotification.addCheckInUrl,
                ),
            )
        }

    return when (res) {
        is CheckInStatusNotificationResult.Success -> {
            res.notification
        }

        is CheckInStatusNotificationResult.Error -> {
            // The detail text falls back to an empty string when res.data or its message is null.
            output(
                StatusSettingsComponent.Output.Error(
                    MR.strings.unexpected_error.localized(),
                    res.data?.message ?: ""
                )
            )
            // Null tells the caller that nothing was saved, so it should leave its current state
            // as it is.
            null
        }
    }
}
