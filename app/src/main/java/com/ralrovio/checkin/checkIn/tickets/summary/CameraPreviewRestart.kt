/*
 * Restarts a TicketsSummaryScreenModel's camera preview through its socketPath.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

internal suspend fun TicketsSummaryScreenModel.startCameraPreviewFromSocket() {
    startCameraPreview(socketPath)
}
