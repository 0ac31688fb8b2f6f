package com.ralrovio.checkin.checkIn.tickets.summary

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] wrapper that keeps only the declined Stripe terminal payments of the upstream flow.
 *
 * @property upstream The upstream [Flow] that emits [Any?] values.
 */
class TicketsSummaryScreenModel8FilterIsInstanceFlow(
    private val upstream: Flow<Any?>,
) : Flow<Any?> {

    /**
     * Collects values from the upstream flow and emits only declined Stripe terminal payments to the given [collector].
     *
     * @param collector The [FlowCollector] to which filtered values are emitted.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // The element type stays Any? even though only declines pass through, so collectors
        // downstream must cast, as the ticket filter does.
        upstream.collect(TicketsSummaryScreenModel8FilterIsInstanceCollector(collector))
    }
}
