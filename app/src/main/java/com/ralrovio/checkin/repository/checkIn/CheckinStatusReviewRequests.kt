/*
 * Asks the device API to generate review requests for a check-in's ticket.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.client.model.checkin.CheckIn

suspend fun CheckInRepository.generateCheckinReviewRequests(checkin: CheckIn) {
    apiClient.device.generateReviewRequests(checkin.ticketId)
}
