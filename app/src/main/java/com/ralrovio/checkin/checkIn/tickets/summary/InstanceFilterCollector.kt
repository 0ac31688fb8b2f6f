/*
 * Forwards only PaymentProcess values from an untyped stream to the wrapped collector and drops
 * everything else, including null.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.server.model.push.StorePushMessage.PaymentPushMessage.PaymentProcess
import kotlinx.coroutines.flow.FlowCollector

internal class InstanceFilterCollector(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(it: Any?) {
        if (it is PaymentProcess) downstream.emit(it)
    }
}
