/*
 * Replaces the filtered check-in list with the model's matches for the search text.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.MutableState
import com.adcentral.client.model.checkin.CheckIn

suspend fun activityCommentRowFilter(
    model: TicketsSummaryScreenModel,
    searchText: MutableState<String>,
    filteredItems: MutableState<List<CheckIn>>
) {
    // Reads searchText at call time, so a later edit needs another call to refresh the list.
    filteredItems.value = model.getCheckinsByTicket(searchText.value)
}
