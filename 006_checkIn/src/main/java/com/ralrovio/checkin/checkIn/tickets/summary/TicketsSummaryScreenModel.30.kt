package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.payments.PaymentsRepository
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock

class TicketsSummaryScreenModel(
    initialState: State,
    private val checkinsRepository: CheckInRepository,
    private val paymentsRepository: PaymentsRepository
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {
    /**
     * With no replay, events emitted while nothing is collecting are dropped.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    /**
     * Expects a terminal reader to be selected; the !! throws otherwise.
     */
    private fun createTerminalPaymentIntent(amount: Double) {
        launchDefault(screenModelScope) {
            val result = paymentsRepository.createTerminalPayment(
                state.value.terminalReaderSelected!!.id,
                state.value.store.id,
                state.value.store.organizationId,
                state.value.ticket.id,
                amount
            )

            // The state is updated even when result is null, which clears the intent id and sets
            // isProcessPaymentIntent to false.
            mutableState.update {
                it.copy(
                    terminalPaymentIntentId = result?.stripeData?.action?.paymentIntentId,
                    isProcessPaymentIntent = result?.stripeData?.action?.type == "process_payment_intent"
                )
            }

            // No intent could be created while the terminal modal is open: close the checkout flow,
            // report the error and release the reader
            if (result == null && state.value.showTerminalPaymentModal) {
                handleSendPaymentLink(false, DigitalTicketOrigin.CHECKOUT)
                handleCheckoutModal(false)
                handleTerminalPaymentModal(null)

                eventsMutableFlow.emit(
                    Events.Notification(
                        AR.strings.something_went_wrong_notification.localized(),
                        AR.strings.make_sure_terminal_connected.localized(),
                        NotificationType.ERROR
                    )
                )

                cancelTerminalAction(state.value.terminalReaderSelected!!.id)
            }
        }
    }

    /**
     * Reports the terminal as free when there is no status or no pending action, and busy only
     * while the action's status is "in_progress".
     */
    private suspend fun stripeTerminalAvailable(readerId: Int): Boolean = coroutineScope {
        val status = paymentsRepository.getStripeTerminal(readerId)
        if (status?.stripeData?.action == null) return@coroutineScope true

        status.stripeData?.action?.status != "in_progress"
    }

    internal fun onStripeTerminalDeclined() {
        launchDefault(screenModelScope) {
            // A failed-payment entry is written only when an intent exists; a missing amount or
            // unknown balance is recorded as 0.0.
            if (state.value.terminalPaymentIntentId != null)
                checkinsRepository.createTicketActivityFeed(
                    TicketActivityFeed.PaymentFailed(
                        id = 0,
                        store = state.value.store.id,
                        ticket = state.value.ticket.id,
                        timestamp = Clock.System.now(),
                        user = state.value.user.id,
                        payment = state.value.terminalAmount ?: 0.0,
                        paymentIntentId = state.value.terminalPaymentIntentId!!,
                        balance = checkinsRepository.getTicketBalanceDue(state.value.ticket.id) ?: 0.0
                    )
                )

            // The intent id is cleared only after the feed entry above has read it.
            mutableState.update {
                it.copy(
                    showTerminalPaymentModal = false,
                    terminalPaymentIntentId = null
                )
            }
            handleCheckoutModal(false)
            handleTerminalBusyModal(show = false, showTerminalPaymentModal = false)
            // Reloads the feed so the new PaymentFailed entry shows up.
            fetchActivityFeed(0)

            eventsMutableFlow.emit(
                Events.Notification(
                    AR.strings.payment_failed.localized(),
                    AR.strings.please_try_again.localized(),
                    NotificationType.ERROR
                )
            )
        }
    }

    sealed class Events {
        data object OnBack : Events()
        /**
         * A notification without an explicit type is shown as SUCCESS.
         */
        data class Notification(
            val title: String,
            val message: String,
            val type: NotificationType = NotificationType.SUCCESS
        ) : Events()
    }
}
