/*
 * Attaches the fixed "#Test" hashtag to a ticket in a store and returns what pgTicketClient
 * creates.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.client.model.checkin.CheckInTicketHashtag

suspend fun CheckInRepository.createTestHashtag(ticketId: Int, storeId: Int): CheckInTicketHashtag {
    return pgTicketClient.createTicketHashtag(
        ticketId,
        "#Test",
        storeId
    )
}
