/*
 * Handles a payment-completed push by fetching that ticket again from the repository and replacing
 * the dashboard entry with the same id; a null result leaves state unchanged.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.server.model.push.StorePushMessage

import kotlinx.coroutines.flow.update

internal suspend fun TicketsDashboardScreenModel.applyPaymentCompleted(push: StorePushMessage.PaymentPushMessage.PaymentCompleted) {
    val updatedTicket: CheckInTicket? = checkinsRepository.getTicket(push.ticketId)
    if (updatedTicket != null) {
        // Only an existing entry is replaced, and a ticket not already in the list is not added.
        val newTickets =
            state.value.tickets.map { t ->
                if (t.id == updatedTicket.id) {
                    updatedTicket
                } else {
                    t
                }
            }
        mutableState.update {
            it.copy(
                tickets = newTickets,
            )
        }
    }
}
