/*
 * Narrows an upstream flow to one ticket's payment process messages. Each collect wraps the
 * collector in PaymentProcessFilterCollector, which casts every item, so any other type throws,
 * and forwards matching ticket ids.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.server.model.push.StorePushMessage.PaymentPushMessage.PaymentProcess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PaymentProcessFilterFlow(
    private val upstream: Flow<Any>,
    private val ticket: CheckInTicket
) : Flow<PaymentProcess> {
    override suspend fun collect(collector: FlowCollector<PaymentProcess>) {
        upstream.collect(PaymentProcessFilterCollector(collector, ticket))
    }
}
