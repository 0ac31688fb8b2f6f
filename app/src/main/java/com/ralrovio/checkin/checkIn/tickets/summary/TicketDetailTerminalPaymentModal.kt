/*
 * Callable wrapper that forwards a nullable string to the model's handleTerminalPaymentModal.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

class TicketDetailTerminalPaymentModal(private val receiver: TicketsSummaryScreenModel) : (String?) -> Unit {

    override fun invoke(terminalPaymentModal: String?) =
        receiver.handleTerminalPaymentModal(terminalPaymentModal)

}
