/*
 * Passes only lead-received messages from an untyped stream on to a typed downstream collector,
 * and drops every other value, including null.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.server.model.push.StorePushMessage

import kotlinx.coroutines.flow.FlowCollector

internal class LeadReceivedFilterCollector(
    private val downstream: FlowCollector<StorePushMessage.LeadPushMessage.LeadReceived>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is StorePushMessage.LeadPushMessage.LeadReceived) {
            downstream.emit(value)
        }
    }
}
