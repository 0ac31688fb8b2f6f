package com.ralrovio.checkin.checkIn.tickets.dashboard

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

private suspend fun resetSearchQuery(
    model: TicketsDashboardScreenModel,
    query: String,
) {
    // Waits a second, then reloads the tickets if the query was cleared.
    delay(1.seconds)
    // A non-empty query changes nothing; only an empty query resets and reloads.
    if (query.isEmpty()) {
        model.onSearch("")
        model.getTickets()
    }
}
