/*
 * Limits canceled-payment messages to a single check-in ticket, passing a message downstream only
 * when its ticketId equals the id of the ticket given at construction.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.server.model.push.StorePushMessage
import kotlinx.coroutines.flow.FlowCollector

class TicketPaymentCanceledCollector(
    private val downstream: FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCanceled>,
    private val ticket: CheckInTicket,
) : FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCanceled> {
    override suspend fun emit(value: StorePushMessage.PaymentPushMessage.PaymentCanceled) {
        // Messages for any other ticket are discarded without error, so the downstream collector
        // may see no messages at all.
        if (value.ticketId == ticket.id) {
            downstream.emit(value)
        }
    }
}
