/*
 * Narrows a stream of payment push messages to cancellations. Each emitted message is checked by
 * subtype, and only PaymentCanceled values reach the wrapped downstream collector. Other subtypes
 * are dropped.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.server.model.push.StorePushMessage
import kotlinx.coroutines.flow.FlowCollector

class PaymentCanceledCollector(
    private val downstream: FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCanceled>,
) : FlowCollector<StorePushMessage.PaymentPushMessage> {
    override suspend fun emit(value: StorePushMessage.PaymentPushMessage) {
        if (value is StorePushMessage.PaymentPushMessage.PaymentCanceled) {
            downstream.emit(value)
        }
    }
}
