/*
 * Callable wrapper that forwards a boolean to the model's setStripeAccountModal.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

class TicketDetailStripeAccountModal(private val receiver: TicketsSummaryScreenModel) : (Boolean) -> Unit {

    override fun invoke(isStripeAccountModal: Boolean) =
        receiver.setStripeAccountModal(isStripeAccountModal)

}
