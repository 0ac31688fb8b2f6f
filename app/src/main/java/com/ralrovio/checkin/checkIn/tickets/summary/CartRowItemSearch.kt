/*
 * Suspends while the model looks up check-ins for the current search text.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.MutableState

suspend fun cartRowItemSearch(
    model: TicketsSummaryScreenModel,
    searchText: MutableState<String>
) {
    model.getCheckinsByTicket(searchText.value)
}
