/*
 * Saves the user email immediate notification through saveStatusNotification. Only a non-null
 * result replaces that field in data; on null, data stays unchanged.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.ralrovio.checkin.server.model.device.CheckInStatusNotification

internal suspend fun StatusSettingsComponentImpl.setUserEmailImmediateNotification(
    userEmailImmediateNotification: CheckInStatusNotification,
) {
    saveStatusNotification(userEmailImmediateNotification)?.let {
        data = data.copy(userEmailImmediateNotification = it)
    }
}
