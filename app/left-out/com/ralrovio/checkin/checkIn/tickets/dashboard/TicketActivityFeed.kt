/*
 * Records an activity feed entry for a ticket through the checkins repository, taking the user and
 * store ids from the model's current state.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.checkIn.tickets.dashboard.TicketsDashboardScreenModel.State

private suspend fun sendTicketActivityFeed(
    model: TicketsDashboardScreenModel,
    ticket: CheckInTicket,
) {
    model.checkinsRepository.createTicketActivityFeed(
        model.state.value.let { it as State }.user.id,
        model.state.value.let { it as State }.store.id,
        ticket.id,
        ticket.uuid,
    )
}
