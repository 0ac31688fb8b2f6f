/*
 * Turns a numeric download result into a localized success or error notification, emitted on the
 * screen model's events flow.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType

internal suspend fun TicketsSummaryScreenModel.notifyDownloadResult(result: Int) {
    // Only exactly 1 counts as success; any other value, such as 0 or -1, produces the error
    // notification.
    if (result == 1) eventsMutableFlow.emit(
        TicketsSummaryScreenModel.Events.Notification(
            MR.strings.download_successful_yes.localized(),
            MR.strings.saved_to_use.localized(),
            NotificationType.SUCCESS
        )
    )
    else eventsMutableFlow.emit(
        TicketsSummaryScreenModel.Events.Notification(
            MR.strings.download_error.localized(),
            MR.strings.failed_to_download.localized(),
            NotificationType.ERROR
        )
    )
}
