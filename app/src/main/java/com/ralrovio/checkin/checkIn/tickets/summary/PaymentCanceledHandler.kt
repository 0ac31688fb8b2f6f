/*
 * Reacts to a canceled payment push by clearing the screen model's terminal payment modal, which
 * is done by passing null.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.server.model.push.StorePushMessage

internal class PaymentCanceledHandler(private val model: TicketsSummaryScreenModel) {
    suspend operator fun invoke(paymentCanceled: StorePushMessage.PaymentPushMessage.PaymentCanceled) {
        model.handleTerminalPaymentModal(null)
    }
}
