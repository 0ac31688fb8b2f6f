package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.server.model.push.StorePushMessage.PaymentPushMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that passes on only [PaymentPushMessage.StripeTerminalDeclined] values.
 *
 * @property downstream The downstream [FlowCollector] that receives filtered values.
 */
class TicketsSummaryScreenModel8FilterIsInstanceCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {

    /**
     * Checks if the [value] is a [PaymentPushMessage.StripeTerminalDeclined], and if so, emits it to the [downstream] collector.
     *
     * @param value The value to be filtered and possibly emitted.
     */
    override suspend fun emit(value: Any?) {
        // Null and every other push message type are dropped here. This is what lets the ticket
        // filter cast values without checking.
        if (value is PaymentPushMessage.StripeTerminalDeclined) {
            downstream.emit(value)
        }
    }
}
