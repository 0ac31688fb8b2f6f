/*
 * Reloads a ticket after payment: it fetches the ticket first, resets the paged transaction list
 * to offset 0, refetches the transaction items, then stores the ticket only if it is non-null.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import kotlinx.coroutines.flow.update

internal suspend fun TicketsSummaryScreenModel.onPayTicketUpdateSecond(state: TicketsSummaryScreenModel.State) {
    val ticket = checkinsRepository.getTicket(state.ticket.id)
    mutableState.update {
        it.copy(
            ticketTransactionItems = emptyList(),
            ticketTransactionOffset = 0,
        )
    }
    fetchTicketTransactionItems(state.ticket.id)
    if (ticket != null) {
        mutableState.update {
            it.copy(ticket = ticket)
        }
    }
}
