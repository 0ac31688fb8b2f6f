/*
 * Presents an untyped flow as a flow of Stripe status messages. Each collection subscribes to the
 * source again and filters it through the collector adapter.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.server.model.push.StorePushMessage.StripeStatusMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StripeStatusFilterFlow(
    private val source: Flow<Any?>,
) : Flow<StripeStatusMessage> {
    override suspend fun collect(collector: FlowCollector<StripeStatusMessage>) {
        source.collect(StripeStatusFilterCollector(collector))
    }
}
