/*
 * Wraps a collector so that only Stripe status messages reach it, and drops any other value,
 * including null.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.server.model.push.StorePushMessage.StripeStatusMessage
import kotlinx.coroutines.flow.FlowCollector

class StripeStatusFilterCollector(
    private val downstream: FlowCollector<StripeStatusMessage>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The type check smart-casts value for the downstream emit.
        if (value is StripeStatusMessage) {
            downstream.emit(value)
        }
    }
}
