/*
 * Zero-argument callable that triggers the model's hidePreviewPhotos.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

class TicketsSummaryHidePreviewPhotos(private val receiver: TicketsSummaryScreenModel) : () -> Unit {

    override fun invoke() = receiver.hidePreviewPhotos()

}
