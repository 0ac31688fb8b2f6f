/*
 * Handles a payment-process push by turning allowCancelTerminal off in the model state, suspending
 * one minute, then turning it back on; the payment itself is not read.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.server.model.push.StorePushMessage.PaymentPushMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class PaymentProcessHandler(private val model: TicketsSummaryScreenModel) {

    suspend operator fun invoke(payment: PaymentPushMessage.PaymentProcess) {
        // While a payment is being processed, cancelling stays disabled for one minute
        model.mutableState.update {
            it.copy(
                allowCancelTerminal = false
            )
        }

        // If the caller's coroutine is cancelled during this wait, the flag is never restored.
        delay(1.toDuration(DurationUnit.MINUTES))

        model.mutableState.update {
            it.copy(
                allowCancelTerminal = true
            )
        }
    }
}
