/*
 * Adapts a string collector into a collector of screen states by forwarding each state's
 * customerInput. Every emitted state produces one forwarded string, even when customerInput
 * repeats.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.checkIn.tickets.summary.TicketsSummaryScreenModel.State

import kotlinx.coroutines.flow.FlowCollector

private class CustomerInputCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<State> {

    override suspend fun emit(value: State) {
        collector.emit(value.customerInput)
    }
}
