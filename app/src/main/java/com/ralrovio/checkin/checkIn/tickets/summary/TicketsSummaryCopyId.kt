/*
 * Zero-argument callable that triggers the model's onCopyId.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

class TicketsSummaryCopyId(private val receiver: TicketsSummaryScreenModel) : () -> Unit {

    override fun invoke() = receiver.onCopyId()

}
