/*
 * A flow of cancellations for one ticket. Each collect subscribes to the source and wraps the
 * caller's collector in a ticket-bound filtering collector.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.server.model.push.StorePushMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TicketPaymentCanceledFlow(
    private val source: Flow<StorePushMessage.PaymentPushMessage.PaymentCanceled>,
    private val ticket: CheckInTicket,
) : Flow<StorePushMessage.PaymentPushMessage.PaymentCanceled> {
    override suspend fun collect(collector: FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCanceled>) {
        // The call suspends for as long as the source keeps emitting. A fresh filtering collector
        // is built for every collect, so concurrent collectors share no state.
        source.collect(
            TicketPaymentCanceledCollector(
                collector,
                ticket
            )
        )
    }
}
