/*
 * Calls model.onStripeTerminalDeclined only when the push's paymentIntentId equals the state's
 * current terminalPaymentIntentId; declines for other intents are ignored.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.server.model.push.StorePushMessage.PaymentPushMessage

internal class StripeTerminalDeclinedHandler(private val model: TicketsSummaryScreenModel) {

    suspend operator fun invoke(payment: PaymentPushMessage.StripeTerminalDeclined) {
        if (payment.paymentIntentId == model.state.value.terminalPaymentIntentId) {
            model.onStripeTerminalDeclined()
        }
    }
}
