/*
 * Saves an edited check-in status through updateStatus and, only on a non-null result, updates the
 * cached list and the selected status in one data copy.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.organization.ScheduleType

internal suspend fun StatusSettingsComponentImpl.setUpdateStatusAction(status: CheckInStatus) {
    // The selected status becomes the value updateStatus returns, while the list entry is built
    // from the edited argument.
    updateStatus(
        status = status
    )?.let { st ->
        data = data.copy(
            statuses = data.statuses.map { statusItem ->
                if (status.id == statusItem.id) {
                    // Keeps the list item's id and storeId, swaps a blank name like "" for the
                    // localized new-item label, and forces HOURS scheduling.
                    status.copy(
                        id = statusItem.id,
                        storeId = statusItem.storeId,
                        name = status.name.ifBlank { MR.strings.settings_status_item_new.localized() },
                        scheduleType = ScheduleType.HOURS
                    )
                } else statusItem
            },
            selectedStatus = st
        )
    }
}
