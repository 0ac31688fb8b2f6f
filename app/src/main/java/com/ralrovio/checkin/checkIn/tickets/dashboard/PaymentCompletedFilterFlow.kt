/*
 * Wraps an upstream flow so each collection forwards only completed payments whose ticket id is
 * among the model's tickets when that value arrives.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import com.ralrovio.checkin.server.model.push.StorePushMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PaymentCompletedFilterFlow(
    private val upstream: Flow<Any?>,
    private val model: TicketsDashboardScreenModel,
) : Flow<StorePushMessage.PaymentPushMessage.PaymentCompleted> {
    override suspend fun collect(collector: FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCompleted>) {
        // Every upstream value must be a PaymentCompleted, because the collector casts each one
        // unchecked; any other type throws ClassCastException.
        upstream.collect(
            PaymentCompletedFilterCollector(
                downstream = collector,
                model = model
            )
        )
    }
}
