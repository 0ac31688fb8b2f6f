package com.ralrovio.checkin.checkIn.tickets.summary

import kotlinx.coroutines.flow.update

/**
 * Reloads the ticket after a payment: clears the transaction list, fetches the ticket's
 * transaction items again and then stores the reloaded ticket, if there is one.
 */
internal suspend fun TicketsSummaryScreenModel.onPayTicketUpdateFirst(state: TicketsSummaryScreenModel.State) {
    // Read first; stored only after the transaction items are refetched.
    val ticket = checkinsRepository.getTicket(state.ticket.id)
    mutableState.update {
        it.copy(
            ticketTransactionItems = emptyList(),
            ticketTransactionOffset = 0,
        )
    }
    fetchTicketTransactionItems(state.ticket.id)
    // A null ticket keeps the previous one in state.
    if (ticket != null) {
        mutableState.update {
            it.copy(ticket = ticket)
        }
    }
}
