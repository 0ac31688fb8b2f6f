package com.ralrovio.checkin.checkIn.tickets.summary

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] wrapper that filters values from the upstream flow by their type.
 *
 * @property upstream The upstream [Flow] that emits [Any?] values.
 */
class TicketsSummaryScreenModel7FilterIsInstanceFlow(
    private val upstream: Flow<Any?>,
) : Flow<Any?> {

    /**
     * Collects values from the upstream flow and emits only those of the wanted type to the given [collector].
     *
     * @param collector The [FlowCollector] to which filtered values are emitted.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collect call wraps its collector in a fresh filtering collector, so separate
        // collections never share filtering state and each runs upstream again.
        upstream.collect(InstanceFilterCollector(collector))
    }
}
