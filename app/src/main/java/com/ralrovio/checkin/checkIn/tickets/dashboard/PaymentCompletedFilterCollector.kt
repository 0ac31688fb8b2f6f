package com.ralrovio.checkin.checkIn.tickets.dashboard

import com.ralrovio.checkin.server.model.push.StorePushMessage
import kotlinx.coroutines.flow.FlowCollector

// Forwards a completed payment only when its ticket is among the tickets in the current state.
class PaymentCompletedFilterCollector(
    private val downstream: FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCompleted>,
    private val model: TicketsDashboardScreenModel,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Throws ClassCastException on any other type, so the upstream must already be narrowed to
        // PaymentCompleted.
        val paymentCompleted = value as StorePushMessage.PaymentPushMessage.PaymentCompleted
        // Ids are read at each emit, so an empty ticket list drops every payment.
        val ticketsId = model.state.value.tickets.map { it.id }
        if (paymentCompleted.ticketId in ticketsId) {
            downstream.emit(paymentCompleted)
        }
    }
}
