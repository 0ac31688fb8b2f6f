/*
 * Saves the user SMS immediate notification through saveStatusNotification. Only a non-null result
 * replaces that field in data; on null, data is kept.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.ralrovio.checkin.server.model.device.CheckInStatusNotification

internal suspend fun StatusSettingsComponentImpl.setUserSmsImmediateNotification(
    userSmsImmediateNotification: CheckInStatusNotification,
) {
    saveStatusNotification(userSmsImmediateNotification)?.let {
        data = data.copy(userSmsImmediateNotification = it)
    }
}
