/*
 * Replaces the filtered inventory list with the model's matches for the text state's current
 * value, suspending until the lookup returns.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.MutableState
import com.adcentral.client.model.checkin.InventoryItem

suspend fun inventoryItemsSearch(
    model: TicketsSummaryScreenModel,
    text: MutableState<String>,
    filteredItems: MutableState<List<InventoryItem>>
) { filteredItems.value = model.findInventoryItems(text.value) }
