/*
 * A flow that yields only completed payments from a payment push source. Each collect call
 * collects the source anew, routing every message through a PaymentCompletedCollector.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.server.model.push.StorePushMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PaymentCompletedFlow(
    private val source: Flow<StorePushMessage.PaymentPushMessage>,
) : Flow<StorePushMessage.PaymentPushMessage.PaymentCompleted> {
    override suspend fun collect(collector: FlowCollector<StorePushMessage.PaymentPushMessage.PaymentCompleted>) {
        source.collect(PaymentCompletedCollector(collector))
    }
}
