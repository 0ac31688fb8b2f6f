/*
 * Saves an edited check-in status through updateStatus and, only when that returns non-null, swaps
 * the edited status into the cached status list.
 */
package com.ralrovio.checkin.dashboard.settings.status

import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.organization.ScheduleType

internal suspend fun StatusSettingsComponentImpl.onUpdateStatusAction(status: CheckInStatus) {
    updateStatus(
        status = status
    )?.let {
        data = data.copy(
            statuses = data.statuses.map { st ->
                if (status.id == st.id) {
                    // Keeps the stored id and storeId, replaces a blank name such as "  " with the
                    // localized new-item label, and forces HOURS scheduling.
                    status.copy(
                        id = st.id,
                        storeId = st.storeId,
                        name = status.name.ifBlank { MR.strings.settings_status_item_new.localized() },
                        scheduleType = ScheduleType.HOURS
                    )
                } else st
            }
        )
    }
}
