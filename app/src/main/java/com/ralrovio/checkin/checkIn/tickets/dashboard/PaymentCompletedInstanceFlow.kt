/*
 * Wraps an upstream flow so that, on each collection, only PaymentCompleted messages reach the
 * collector.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PaymentCompletedInstanceFlow(
    private val upstream: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(PaymentCompletedInstanceCollector(collector))
    }
}
