/*
 * Refreshes the filtered inventory list only when the text state differs from the last value seen.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.MutableState
import com.adcentral.client.model.checkin.InventoryItem

suspend fun inventoryItemsTextChanged(
    it: String,
    lastText: MutableState<String>,
    text: MutableState<String>,
    model: TicketsSummaryScreenModel,
    filteredItems: MutableState<List<InventoryItem>>
) {
    // For example, lastText "ab" and text "abc" trigger one lookup and store "abc"; a second call
    // with "abc" does nothing.
    if (lastText.value != text.value) {
        lastText.value = text.value
        filteredItems.value = model.findInventoryItems(it)
    }
}
