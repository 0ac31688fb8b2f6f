package com.ralrovio.checkin.checkIn.tickets.dashboard

import kotlinx.coroutines.sync.withLock

// Reloads the tickets while holding the model's tickets mutex.
class TicketsArchivedDashboardScreenModelTicketsFetch(
    private val model: TicketsArchivedDashboardScreenModel
) : suspend (String) -> Boolean {
    /**
     * The mutex stops two reloads running getTickets at once; kw is unused.
     */
    override suspend operator fun invoke(kw: String): Boolean = model.ticketsMutex.withLock { model.getTickets() }
}
