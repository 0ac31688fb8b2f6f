package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.server.model.push.StorePushMessage.PaymentPushMessage.PaymentProcess
import kotlinx.coroutines.flow.FlowCollector

internal class PaymentProcessFilterCollector(
    private val downstream: FlowCollector<PaymentProcess>,
    private val ticket: CheckInTicket
) : FlowCollector<Any> {
    /**
     * A value that is not a PaymentProcess throws ClassCastException here and ends the collection.
     */
    override suspend fun emit(it: Any) {
        // Upstream only delivers payment process messages, so the cast is expected to hold
        it as PaymentProcess
        // Messages for other tickets are dropped without notice.
        if (it.ticketId == ticket.id) downstream.emit(it)
    }
}
