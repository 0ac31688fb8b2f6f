/*
 * Limits completed-payment messages to a single check-in ticket, passing a message downstream only
 * when its ticketId equals the id of the ticket given at construction.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.server.model.push.StorePushMessage
import kotlinx.coroutines.flow.FlowCollector

class TicketPaymentCompletedCollector(
    private val downstream: FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCompleted>,
    private val ticket: CheckInTicket,
) : FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCompleted> {
    override suspend fun emit(value: StorePushMessage.PaymentPushMessage.PaymentCompleted) {
        // Messages for any other ticket are discarded silently. ticket.id is read on each emit,
        // not cached.
        if (value.ticketId == ticket.id) {
            downstream.emit(value)
        }
    }
}
