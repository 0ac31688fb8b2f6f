/*
 * Starts the camera preview over this model's socketPath.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

internal suspend fun TicketsSummaryScreenModel.startCameraPreviewStep() {
    startCameraPreview(socketPath)
}
