/*
 * Callable wrapper that passes invoice id, amount, invoice number and the boolean flag straight to
 * the model's onPay.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

class TicketDetailPay(private val receiver: TicketsSummaryScreenModel) : (Int?, Double, String, Boolean) -> Unit {

    override fun invoke(invoiceId: Int?, amount: Double, invoiceNumber: String, isStripeSurPase: Boolean) =
        receiver.onPay(invoiceId, amount, invoiceNumber, isStripeSurPase)

}
