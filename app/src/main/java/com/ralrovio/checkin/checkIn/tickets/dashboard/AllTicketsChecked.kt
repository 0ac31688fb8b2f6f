package com.ralrovio.checkin.checkIn.tickets.dashboard

import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State

// True only when there is at least one ticket and every ticket's id is among the checked rows.
internal suspend fun ProduceStateScope<Boolean>.allTicketsChecked(stateDelegate: State<TicketsArchivedDashboardScreenModel.State>) {
    value =
        if (stateDelegate.value.tickets.isNotEmpty()) {
            stateDelegate.value.tickets.all { stateDelegate.value.checkedRows.contains(it.id) }
        } else {
            // Without this branch, all() on an empty list returns true, so no tickets must not
            // count as all checked.
            false
        }
}
