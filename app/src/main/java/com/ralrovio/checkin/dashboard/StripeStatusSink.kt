/*
 * Applies Stripe status messages to the dashboard by replacing its data with a copy that holds the
 * new stripeStatus.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.server.model.push.StorePushMessage.StripeStatusMessage
import kotlinx.coroutines.flow.FlowCollector

class StripeStatusSink(
    private val dashboard: DashboardComponentImpl,
) : FlowCollector<StripeStatusMessage> {
    override suspend fun emit(value: StripeStatusMessage) {
        // Only the two ready messages map to a status. Any other message gives null.
        val newStatus = when (value) {
            is StripeStatusMessage.ReadyForPayments -> StripeStatusLink.READY_FOR_PAYMENTS
            is StripeStatusMessage.ReadyForChargesPayouts -> StripeStatusLink.READY_FOR_CHARGES_PAYOUTS
            else -> null
        }

        // On null the data stays unchanged, so other messages never clear the current status.
        newStatus?.let { status ->
            dashboard.data = dashboard.data.copy(stripeStatus = status)
        }
    }
}
