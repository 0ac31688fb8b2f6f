/*
 * Copies a generated PDF report from the temp resources folder to a chosen destination, then emits
 * a notification describing the outcome.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.pdf.Pdf

internal suspend fun TicketsSummaryScreenModel.downloadReport(
    checkin: CheckIn,
    pathToSave: String
) {
    // The source name comes from the uppercased check-in UUID, so a uuid of "ab12" gives
    // Report-AB12.pdf.
    val path = "${Resources.temp}/Report-${checkin.uuid.uppercase()}.pdf"
    val result = Pdf.saveReportPDF(path, pathToSave)
    // A result of exactly 1 picks the success title, message and type; any other value picks the
    // error set.
    eventsMutableFlow.emit(
        TicketsSummaryScreenModel.Events.Notification(
            title = if (result == 1) MR.strings.download_successful_yes.localized()
            else MR.strings.download_error.localized(),
            message = if (result == 1) MR.strings.saved_to_use.localized()
            else MR.strings.failed_to_download.localized(),
            type = if (result == 1) NotificationType.SUCCESS
            else NotificationType.ERROR
        )
    )
}
