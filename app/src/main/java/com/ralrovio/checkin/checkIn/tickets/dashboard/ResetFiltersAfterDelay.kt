/*
 * Waits one second, then clears the search and reloads tickets, but only if the given query is
 * empty.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

internal suspend fun TicketsArchivedDashboardScreenModel.resetFiltersAfterDelay(query: String) {
    delay(1.toDuration(DurationUnit.SECONDS))
    if (query.isEmpty()) {
        onSearch("")
        getTickets()
    }
}
