package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckInTicket
import com.ralrovio.checkin.server.model.push.StorePushMessage.PaymentPushMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] wrapper that keeps only the declined Stripe terminal payments of the given ticket.
 *
 * @property upstream The upstream [Flow] providing values.
 * @property ticket The ticket whose declined payments are emitted.
 */
class TicketsSummaryScreenModel8FilterFlow(
    private val upstream: Flow<Any?>,
    private val ticket: CheckInTicket
) : Flow<PaymentPushMessage.StripeTerminalDeclined> {

    /**
     * Collects values from the upstream flow and emits only those that belong to [ticket].
     *
     * @param collector The [FlowCollector] to receive filtered values.
     */
    override suspend fun collect(collector: FlowCollector<PaymentPushMessage.StripeTerminalDeclined>) {
        // The ticket is fixed when this flow is built. Upstream must already be narrowed to
        // declines, because the collector casts every value it receives.
        upstream.collect(TicketsSummaryScreenModel8FilterCollector(collector, ticket))
    }
}
