/*
 * Runs the model's customer fetch while holding customersMutex, so overlapping calls fetch one at
 * a time; the passed value is ignored.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import kotlinx.coroutines.sync.withLock

internal class CustomersLoader(
    private val model: TicketsSummaryScreenModel
) {

    suspend operator fun invoke(value: String): Unit = model.run {
        customersMutex.withLock {
            model.getCustomers()
        }
    }
}
