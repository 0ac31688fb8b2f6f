package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.payment.PaymentTerminalReaderOsTypes
import com.adcentral.client.model.payment.PaymentTypes
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.util.roundTo2Decimals
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.payments.PaymentsRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.update
import java.awt.Desktop
import java.net.URI

class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
    private val paymentsRepository: PaymentsRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    fun createStripeAccountLink() {
        // The state is read once here, so the request uses the store that was current when the
        // call was made.
        val state = state.value
        screenModelScope.launchDefault {
            val url =
                paymentsRepository.createStripeAccountLink(
                    storeId = state.store.id,
                    storeOrganizationId = state.store.organizationId,
                )
            // A blank URL opens no browser and leaves no other trace.
            if (url.isNotBlank()) {
                Desktop.getDesktop().browse(URI(url))
            }
        }
        // This runs as soon as the coroutine is launched, so isLoading is cleared before the link
        // request finishes.
        mutableState.update {
            it.copy(
                isLoading = false,
            )
        }
    }

    fun openStripeDashboard() {
        val state = state.value
        screenModelScope.launchDefault {
            // Any failure, from fetching the URL or from opening the browser, is swallowed here
            // and nothing reaches the caller.
            runCatching {
                val url =
                    paymentsRepository.getStripeLoginUrl(
                        storeId = state.store.id,
                        storeOrganizationId = state.store.organizationId,
                    )
                Desktop.getDesktop().browse(URI(url))
            }
        }
        mutableState.update {
            it.copy(
                isLoading = false,
            )
        }
    }

    fun handleBalance(
        value: Double,
        totalPayment: Double,
        refundLimit: Double,
    ) {
        val paymentMethodSelected = state.value.paymentMethodSelected
        // A payment type not listed here, or no selection at all, leaves the state unchanged.
        when (paymentMethodSelected) {
            PaymentTypes.CASH,
            PaymentTypes.CARD,
            PaymentTypes.PAYPAL,
            PaymentTypes.LINK,
            PaymentTypes.TRANSFER,
            PaymentTypes.CHECK,
            PaymentTypes.OTHER,
            -> {
                val roundedTransactions = roundTo2Decimals(value)
                val roundedBalance = roundTo2Decimals(totalPayment)

                // For example, a total of 50.00 and an entered value of 60.00 give a balance of
                // -10.00 and set isPaymentValid to true. The error text is set on every call.
                val balance = roundedBalance - roundedTransactions
                mutableState.update {
                    it.copy(
                        isPaymentValid = roundedTransactions > roundedBalance,
                        totalBalance = balance,
                        paymentError = AR.strings.the_amount_exceeds_the_balance_due_of_the_invoice.localized(),
                        terminalAmount = roundedTransactions,
                    )
                }
            }
            PaymentTypes.CASH_REFUND,
            PaymentTypes.CARD_REFUND,
            PaymentTypes.PAYPAL_REFUND,
            PaymentTypes.LINK_REFUND,
            PaymentTypes.TRANSFER_REFUND,
            PaymentTypes.CHECK_REFUND,
            PaymentTypes.OTHER_REFUND,
            -> {
                // Refunds are checked against refundLimit rather than the invoice total, and
                // terminalAmount is not changed.
                val roundedTransactions = roundTo2Decimals(value)
                val roundedBalance = roundTo2Decimals(refundLimit)

                val balance = roundedBalance - roundedTransactions
                mutableState.update {
                    it.copy(
                        isPaymentValid = roundedTransactions > roundedBalance,
                        totalBalance = balance,
                        paymentError = AR.strings.the_amount_exceeds_the_balance_due_of_the_invoice.localized(),
                    )
                }
            }
        }
    }

    fun getTotalTransactions(): Double {
        val state = state.value
        val totalPayments =
            state.ticketTransactionItems
                .filter { transaction ->
                    transaction.type == PaymentTypes.CASH ||
                        transaction.type == PaymentTypes.CARD ||
                        transaction.type == PaymentTypes.PAYPAL ||
                        transaction.type == PaymentTypes.LINK ||
                        transaction.type == PaymentTypes.TRANSFER ||
                        transaction.type == PaymentTypes.CHECK ||
                        transaction.type == PaymentTypes.OTHER
                }.sumOf { it.amount }
        val totalRefunds =
            state.ticketTransactionItems
                .filter { transaction ->
                    transaction.type == PaymentTypes.CASH_REFUND ||
                        transaction.type == PaymentTypes.CARD_REFUND ||
                        transaction.type == PaymentTypes.PAYPAL_REFUND ||
                        transaction.type == PaymentTypes.LINK_REFUND ||
                        transaction.type == PaymentTypes.TRANSFER_REFUND ||
                        transaction.type == PaymentTypes.CHECK_REFUND ||
                        transaction.type == PaymentTypes.OTHER_REFUND
                }.sumOf { it.amount }
        // Refund amounts are added to payments exactly as stored, and other types are left out of
        // both sums. An empty list gives 0.0.
        return totalPayments + totalRefunds
    }

    fun handleTerminalPaymentModal(price: String?) {
        // The amount is captured before the update below, which clears it when price is null.
        val terminalAmount = state.value?.terminalAmount
        mutableState.update {
            it.copy(
                showTerminalPaymentModal = price != null,
                terminalAmount = if (price != null) terminalAmount else null,
                isTerminalPaymentApproved = state.value?.terminalReaderSelected?.osType != PaymentTerminalReaderOsTypes.STRIPE,
            )
        }
        if (price != null) {
            screenModelScope.launchDefault {
                if (state.value?.terminalReaderSelected?.osType == PaymentTerminalReaderOsTypes.STRIPE) {
                    val isTerminalAvailable =
                        stripeTerminalAvailable(state.value?.terminalReaderSelected?.id!!)
                    if (isTerminalAvailable) {
                        // This throws if terminalAmount was null when the method was called.
                        createTerminalPaymentIntent(amount = terminalAmount!!)
                    } else {
                        handleTerminalBusyModal(show = true, showTerminalPaymentModal = false)
                    }
                } else {
                    // For readers other than Stripe, the price string is sent as the notification
                    // status.
                    checkinsRepository.ticketNotify(
                        storeId = state.value.store.id,
                        ticketId = state.value?.ticket?.id!!,
                        status = price,
                    )
                }
            }
        } else {
            if (state.value?.terminalReaderSelected?.osType == PaymentTerminalReaderOsTypes.STRIPE) {
                // Only a Stripe reader gets its pending terminal action cancelled.
                cancelTerminalAction(state.value?.terminalReaderSelected?.id!!)
            }
        }
    }

    fun handleUploadPhotoModal(value: Boolean) {
        mutableState.update {
            it.copy(
                isUploadImageModal = value,
            )
        }
    }
}
