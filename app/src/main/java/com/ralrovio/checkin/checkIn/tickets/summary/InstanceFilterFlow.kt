/*
 * Wraps an untyped flow so that each collection passes through InstanceFilterCollector, and only
 * PaymentProcess values reach the collector.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class InstanceFilterFlow(
    private val upstream: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(InstanceFilterCollector(collector))
    }
}
