/*
 * Records a payment or refund for the current ticket, then moves the checkout screen to its next
 * state. The repository call depends on the selected method: listed non-card methods create a
 * payment, refund methods create a refund, and any other method is treated as succeeded without a
 * call. On success it closes the checkout modal and opens the digital ticket sender. Card payments
 * either check out directly or, for a partial amount, first create a checkout session link. On
 * failure it reads the balance due to pick an error message, and every exit clears loading.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.payment.PaymentTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.util.roundTo2Decimals
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.update

/**
 * refundParentId reaches the repository only on the refund path, as the id of the payment being
 * refunded.
 */
internal suspend fun TicketsSummaryScreenModel.onPay2(
    state: TicketsSummaryScreenModel.State, amount: Double, transactionNote: String, refundParentId: Int?
) {
    // Methods outside both lists, CARD among them, skip the repository here and go straight to the
    // success branch.
    val success = when (state.paymentMethodSelected) {
        PaymentTypes.CASH, PaymentTypes.PAYPAL, PaymentTypes.LINK, PaymentTypes.TRANSFER, PaymentTypes.CHECK, PaymentTypes.OTHER -> {
            checkinsRepository.createPayment(
                storeId = state.store.id,
                organizationId = state.store.organizationId,
                ticketId = state.ticket.id,
                cashDrawerId = state.store.cashDrawerId ?: 0,
                amount = amount,
                type = state.paymentMethodSelected,
                note = transactionNote.ifBlank { null },
            )
        }

        PaymentTypes.CARD_REFUND, PaymentTypes.CASH_REFUND, PaymentTypes.PAYPAL_REFUND, PaymentTypes.LINK_REFUND, PaymentTypes.TRANSFER_REFUND, PaymentTypes.CHECK_REFUND, PaymentTypes.OTHER_REFUND -> {

            checkinsRepository.createRefund(
                storeId = state.store.id,
                organizationId = state.store.organizationId,
                ticketId = state.ticket.id,
                cashDrawerId = state.store.cashDrawerId ?: 0,
                amount = amount,
                type = state.paymentMethodSelected,
                note = transactionNote.ifBlank { null },
                paymentId = refundParentId
            )
        }

        else -> {
            // Any other method counts as a success without a repository call.
            true
        }
    }

    if (success) {
        when (state.paymentMethodSelected) {
            // Card refunds close the modal like the default branch but refresh the ticket with
            // onPayTicketUpdateFirst instead of onPayTicketUpdateSecond.
            PaymentTypes.CARD_REFUND -> {
                mutableState.update { stateOld ->
                    stateOld.copy(
                        showCheckoutModal = false,
                        sendDigitalTicketOrigin = DigitalTicketOrigin.CHECKOUT
                    )
                }
                handleSendPaymentLink(
                    value = true, origin = DigitalTicketOrigin.CHECKOUT
                )

                // The refresh runs in its own coroutine and is not awaited, so loading is cleared
                // before it finishes.
                screenModelScope.launchDefault {
                    onPayTicketUpdateFirst(state)
                }

                mutableState.update { stateOld ->
                    stateOld.copy(
                        loading = false
                    )
                }
                // Returning here skips the final loading update, which this branch has already
                // done.
                return
            }

            PaymentTypes.CARD -> {
                // No payment was recorded for CARD, so this is the full unpaid balance of the
                // ticket.
                val balanceDue = checkinsRepository.getTicketBalanceDue(state.ticket.id)

                // Without a balance the modal stays open, and only the final update below clears
                // loading.
                if (balanceDue == null) {
                    eventsMutableFlow.emit(
                        TicketsSummaryScreenModel.Events.Notification(
                            title = MR.strings.notifications_unexpected_error_occurred.localized(),
                            message = "",
                            type = NotificationType.ERROR
                        )
                    )
                } else {
                    // Example: paying 40.00 against a 40.00 balance goes straight to checkout,
                    // while paying 15.00 against it creates a checkout session for 15.00.
                    if (amount.roundTo2Decimals() == balanceDue.roundTo2Decimals()) {

                        mutableState.update { stateOld ->
                            stateOld.copy(
                                showCheckoutModal = false,
                                sendDigitalTicketOrigin = DigitalTicketOrigin.CHECKOUT
                            )
                        }
                        handleSendPaymentLink(
                            value = true, origin = DigitalTicketOrigin.CHECKOUT
                        )
                    } else {
                        // The uppercased uuid, after the "Ticket ID: #" prefix, labels the
                        // session.
                        val uuid = state.ticket.uuid.uppercase()
                        val urlLink = checkinsRepository.createPaymentCheckoutSession(
                            storeId = state.store.id,
                            organizationId = state.store.organizationId,
                            ticketId = state.ticket.id,
                            amount = amount,
                            ticketUuid = "Ticket ID: #$uuid",
                        )

                        // If no link comes back, nothing is shown and the modal stays open.
                        urlLink?.let { link ->
                            mutableState.update { stateOld ->
                                stateOld.copy(
                                    showCheckoutModal = false,
                                    urlStripePayment = link,
                                    sendDigitalTicketOrigin = DigitalTicketOrigin.SESSION,
                                )
                            }
                            handleSendPaymentLink(
                                value = true, origin = DigitalTicketOrigin.SESSION
                            )
                        }
                    }
                }
            }

            else -> {
                mutableState.update { stateOld ->
                    stateOld.copy(
                        showCheckoutModal = false,
                        sendDigitalTicketOrigin = DigitalTicketOrigin.CHECKOUT
                    )
                }
                handleSendPaymentLink(
                    value = true, origin = DigitalTicketOrigin.CHECKOUT
                )

                // As with card refunds, the refresh is launched without waiting for it.
                screenModelScope.launchDefault {
                    onPayTicketUpdateSecond(state)
                }
                mutableState.update { stateOld ->
                    stateOld.copy(
                        loading = false
                    )
                }
                return
            }
        }
    } else {
        // The payment was rejected: check the balance due to tell the user why
        val transactionTotal = checkinsRepository.getTicketBalanceDue(state.ticket.id)
        // If the balance cannot be read, no error message is set, and only loading and paying are
        // cleared.
        if (transactionTotal != null) {
            // Example: paying 120.00 against a 100.00 balance shows the exceeds message and stores
            // 100.00 as paymentBalanceDue.
            if (amount.roundTo2Decimals() > transactionTotal.roundTo2Decimals()) {
                mutableState.update { stateOld ->
                    stateOld.copy(
                        paymentError = AR.strings.the_amount_exceeds_the_balance_due_of_the_invoice.localized(),
                        paymentBalanceDue = transactionTotal,
                        showPaymentError = true
                    )
                }
            } else {
                mutableState.update { stateOld ->
                    stateOld.copy(
                        paymentError = AR.strings.something_went_wrong_while_processing_your_transaction.localized(),
                        showPaymentError = true
                    )
                }
            }
        }
        // This is the only path that also clears paying.
        mutableState.update { stateOld ->
            stateOld.copy(
                loading = false,
                paying = false
            )
        }
        return
    }

    // Only the CARD branch reaches this line, because every other branch returns before it.
    mutableState.update { stateOld ->
        stateOld.copy(
            loading = false
        )
    }
}
