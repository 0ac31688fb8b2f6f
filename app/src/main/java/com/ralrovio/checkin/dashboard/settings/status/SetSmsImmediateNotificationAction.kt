/*
 * Saves the SMS immediate notification; a null result leaves data untouched, otherwise the
 * returned notification is stored before checkStatus runs.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.ralrovio.checkin.server.model.device.CheckInStatusNotification

internal suspend fun StatusSettingsComponentImpl.setSMSImmediateNotificationAction(
    smsImmediateNotification: CheckInStatusNotification,
) {
    saveStatusNotification(
        statusNotification = smsImmediateNotification
    )?.let { notification ->
        data = data.copy(
            smsImmediateNotification = notification
        )
        // Runs only after a successful save, once data already holds the saved notification.
        checkStatus()
    }
}
