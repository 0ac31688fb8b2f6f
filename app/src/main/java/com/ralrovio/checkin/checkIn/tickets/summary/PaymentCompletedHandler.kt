/*
 * Reacts to a completed-payment push by closing the payment UI, reloading the paid ticket and
 * announcing success. State is first marked as originating from checkout, then the payment-link,
 * checkout and terminal modals are cleared. A background coroutine refetches the ticket, its
 * transaction items and the activity feed. The notification is emitted right after launching, so
 * it can reach the screen before that reload finishes.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.screenModelScope

import com.adcentral.localization.two.AR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.push.StorePushMessage
import com.ralrovio.coroutines.launchDefault

import kotlinx.coroutines.flow.update

internal class PaymentCompletedHandler(
    private val model: TicketsSummaryScreenModel
) {

    suspend operator fun invoke(
        push: StorePushMessage.PaymentPushMessage.PaymentCompleted
    ) {
        model.mutableState.update {
            it.copy(
                sendDigitalTicketOrigin = DigitalTicketOrigin.CHECKOUT
            )
        }
        model.handleSendPaymentLink(
            value = false,
            origin = DigitalTicketOrigin.CHECKOUT
        )
        model.handleCheckoutModal(show = false)
        model.handleTerminalPaymentModal(price = null)
        model.screenModelScope.launchDefault {
            val updatedTicket = model.checkinsRepository
                .getTicket(id = push.ticketId)
            // Resets the offset before fetching so transaction items load again from the start.
            model.mutableState.update {
                it.copy(ticketTransactionOffset = 0)
            }
            model.fetchTicketTransactionItems(ticketId = push.ticketId)
            // A null ticket leaves the current ticket in state.
            updatedTicket?.let {
                model.mutableState.update {
                    it.copy(ticket = updatedTicket)
                }
            }
            model.fetchActivityFeed(offset = 0)
        }
        model.eventsMutableFlow.emit(
            value = TicketsSummaryScreenModel.Events.Notification(
                title = "${AR.strings.payment_successful.localized()}.",
                message = AR.strings.thank_you.localized(),
                type = NotificationType.SUCCESS
            )
        )
    }
}
