/*
 * A flow of completions for one ticket. Each collect subscribes to the source and wraps the
 * caller's collector in a ticket-bound filtering collector.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.server.model.push.StorePushMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TicketPaymentCompletedFlow(
    private val source: Flow<StorePushMessage.PaymentPushMessage.PaymentCompleted>,
    private val ticket: CheckInTicket,
) : Flow<StorePushMessage.PaymentPushMessage.PaymentCompleted> {
    override suspend fun collect(collector: FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCompleted>) {
        // The call suspends for as long as the source keeps emitting. A fresh filtering collector
        // is built for every collect, so separate collections never share filter state.
        source.collect(
            TicketPaymentCompletedCollector(
                collector,
                ticket
            )
        )
    }
}
