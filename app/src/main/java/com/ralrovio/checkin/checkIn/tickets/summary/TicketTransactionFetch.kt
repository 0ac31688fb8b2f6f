/*
 * Suspends while the model fetches transaction items for the ticket id held in the current state.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.State

suspend fun ticketTransactionFetch(
    model: TicketsSummaryScreenModel,
    state: State<TicketsSummaryScreenModel.State>
) { model.fetchTicketTransactionItems(state.value.ticket.id) }
