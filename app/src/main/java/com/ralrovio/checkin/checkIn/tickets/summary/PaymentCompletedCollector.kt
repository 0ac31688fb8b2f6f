/*
 * Narrows a stream of payment push messages to completions. Each emitted message is checked by
 * subtype, and only PaymentCompleted values reach the wrapped downstream collector. Other subtypes
 * are dropped.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.server.model.push.StorePushMessage
import kotlinx.coroutines.flow.FlowCollector

class PaymentCompletedCollector(
    private val downstream: FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCompleted>,
) : FlowCollector<StorePushMessage.PaymentPushMessage> {
    override suspend fun emit(value: StorePushMessage.PaymentPushMessage) {
        if (value is StorePushMessage.PaymentPushMessage.PaymentCompleted) {
            downstream.emit(value)
        }
    }
}
