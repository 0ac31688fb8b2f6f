/*
 * Passes downstream only PaymentCompleted push messages and drops every other value, null
 * included, so everything it forwards is of that type.
 */
package com.ralrovio.checkin.checkIn.tickets.dashboard

import com.ralrovio.checkin.server.model.push.StorePushMessage
import kotlinx.coroutines.flow.FlowCollector

class PaymentCompletedInstanceCollector(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is StorePushMessage.PaymentPushMessage.PaymentCompleted) {
            downstream.emit(value)
        }
    }
}
