/*
 * Suspending hook that asks the screen model to refetch check-in data.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

suspend fun cartRowItemFetch(model: TicketsSummaryScreenModel) {
    model.fetchCheckinsData()
}
