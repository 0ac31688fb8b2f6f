/*
 * Suspending hook that asks the screen model to refetch check-in data.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

suspend fun photoMessageRowFetch(model: TicketsSummaryScreenModel) {
    model.fetchCheckinsData()
}
