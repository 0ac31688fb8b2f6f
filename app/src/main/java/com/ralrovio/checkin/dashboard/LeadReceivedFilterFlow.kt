/*
 * Wraps an untyped source flow so that collecting it yields only lead-received messages; each
 * collect call starts a new collection of the source.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.server.model.push.StorePushMessage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LeadReceivedFilterFlow(
    private val source: Flow<Any?>
) : Flow<StorePushMessage.LeadPushMessage.LeadReceived> {
    override suspend fun collect(collector: FlowCollector<StorePushMessage.LeadPushMessage.LeadReceived>) {
        source.collect(LeadReceivedFilterCollector(collector))
    }
}
