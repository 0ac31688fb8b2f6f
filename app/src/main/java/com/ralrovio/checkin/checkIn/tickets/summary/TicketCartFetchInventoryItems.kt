/*
 * Suspends while the model fetches inventory items for the ticket held in the current state.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.State

suspend fun ticketCartFetchInventoryItems(
    model: TicketsSummaryScreenModel,
    state: State<TicketsSummaryScreenModel.State>
) { model.fetchTicketInventoryItems(state.value.ticket.id) }
