/*
 * Opens or closes the ticket summary's checkout modal by rewriting the screen state. Closing
 * resets the payment fields to defaults with card selected. Opening first fetches the store's
 * Stripe account status and terminal readers, then stores the refund flag, amount, card and cash
 * refund limits and the chosen payment method. Card and link methods are swapped for their cash
 * forms when Stripe reports the country as unsupported.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import kotlinx.coroutines.flow.update

 internal suspend fun TicketsSummaryScreenModel.handleCheckoutModalState(
    show: Boolean,
    paymentMethod: PaymentTypes,
    transactionId: Int?,
    isRefund: Boolean,
    payAmount: Double?,
    maxRefundLimitByCard: Double?,
    maxRefundLimitByCash: Double?
) {
    // Closing returns before any network call and clears the amount, limits, error and transaction
    // id, so the next open starts from card with nothing left over.
    if (!show) {
        mutableState.update {
            it.copy(
                showCheckoutModal = false,
                paymentMethodSelected = PaymentTypes.CARD,
                isRefund = false,
                transactionAmount = null,
                refundLimitCard = null,
                refundLimitCash = null,
                paying = false,
                paymentError = "",
                selectedTransactionId = null
            )
        }
        return
    }

    // The Stripe status is awaited before the state update, so the modal only becomes visible once
    // the status and any cash fallback are known.
    val stripeAccountStatusResponse = paymentsRepository.getStripeAccountStatus(
        storeId = state.value.store.id,
        organizationId = state.value.store.organizationId
    )
    getTerminalReaders()

    mutableState.update {
        // Card and link payments fall back to cash where Stripe does not support the country
        val newPaymentMethod = if (stripeAccountStatusResponse.stripeStatus == StripeStatusLink.COUNTRY_NOT_SUPPORTED) {
            // For example, CARD_REFUND becomes CASH_REFUND here, while CASH or any other non-card,
            // non-link type passes through unchanged.
            when(paymentMethod) {
                PaymentTypes.CARD -> PaymentTypes.CASH
                PaymentTypes.CARD_REFUND -> PaymentTypes.CASH_REFUND
                PaymentTypes.LINK -> PaymentTypes.CASH
                PaymentTypes.LINK_REFUND -> PaymentTypes.CASH_REFUND
                else -> paymentMethod
            }
        } else {
            paymentMethod
        }
        // This uses the same mapping of the same input as above, so originalPaymentMethodSelected
        // always starts equal to paymentMethodSelected.
        val newPayLaterPaymentMethod = if (stripeAccountStatusResponse.stripeStatus == StripeStatusLink.COUNTRY_NOT_SUPPORTED) {
            when(paymentMethod) {
                PaymentTypes.CARD -> PaymentTypes.CASH
                PaymentTypes.CARD_REFUND -> PaymentTypes.CASH_REFUND
                PaymentTypes.LINK -> PaymentTypes.CASH
                PaymentTypes.LINK_REFUND -> PaymentTypes.CASH_REFUND
                else -> paymentMethod
            }
        } else {
            paymentMethod
        }
        // The transaction id is kept based on the requested method, not the fallback one, so a
        // card request in an unsupported country selects cash but still keeps its transaction id.
        it.copy(
            showCheckoutModal = true,
            stripeStatus = stripeAccountStatusResponse.stripeStatus,
            isRefund = isRefund,
            transactionAmount = payAmount,
            refundLimitCard = maxRefundLimitByCard,
            refundLimitCash = maxRefundLimitByCash,
            paymentMethodSelected = newPaymentMethod,
            originalPaymentMethodSelected = newPayLaterPaymentMethod,
            paying = false,
            paymentError = "",
            selectedTransactionId = if (paymentMethod == PaymentTypes.CARD ||
                paymentMethod == PaymentTypes.CARD_REFUND ||
                paymentMethod == PaymentTypes.LINK ||
                paymentMethod == PaymentTypes.LINK_REFUND) transactionId else null
        )
    }
}
