package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.server.model.push.StorePushMessage.PaymentPushMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that passes on only the declined Stripe terminal payments of the given [ticket].
 *
 * @property downstream The downstream [FlowCollector] receiving filtered values.
 * @property ticket The ticket whose declined payments are emitted.
 */
class TicketsSummaryScreenModel8FilterCollector(
    private val downstream: FlowCollector<PaymentPushMessage.StripeTerminalDeclined>,
    private val ticket: CheckInTicket
) : FlowCollector<Any?> {

    /**
     * Emits the value to [downstream] if it belongs to [ticket].
     *
     * @param value The value to be filtered and possibly emitted.
     */
    override suspend fun emit(value: Any?) {
        // Precondition: upstream must emit only StripeTerminalDeclined values, since any other
        // value, including null, makes this cast throw and ends collection.
        val declined = value as PaymentPushMessage.StripeTerminalDeclined
        // Declines for other tickets are dropped without error.
        if (declined.ticketId == ticket.id) {
            downstream.emit(declined)
        }
    }
}
