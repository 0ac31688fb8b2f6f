/*
 * Attaches the fixed "#Check-In" hashtag to a ticket in a store through pgTicketClient and returns
 * the created hashtag.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.client.model.checkin.CheckInTicketHashtag

suspend fun CheckInRepository.createCheckInHashtag(ticketId: Int, storeId: Int): CheckInTicketHashtag {
    return pgTicketClient.createTicketHashtag(
        ticketId,
        "#Check-In",
        storeId
    )
}
