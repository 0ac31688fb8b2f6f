/*
 * Suspending hook that asks the model to load more inventory items.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

suspend fun inventoryItemsFetchMore(model: TicketsSummaryScreenModel) {
    model.fetchInventoryItemsMoreData()
}
