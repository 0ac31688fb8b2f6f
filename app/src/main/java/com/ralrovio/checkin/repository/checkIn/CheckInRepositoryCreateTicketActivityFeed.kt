/*
 * Builds a comment announcing a ticket's creation and sends it through pgTicketClient, returning
 * that call's Int unchanged.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.localization.MR
import kotlinx.datetime.Clock
import java.util.Locale

/**
 * The message uses the default locale and names the ticket as "Ticket #" plus the uppercased
 * ticketUuid, so "ab12" becomes "Ticket #AB12".
 */
suspend fun CheckInRepository.createTicketActivityFeedEntry(ticketUuid: String, storeId: Int, ticketId: Int, userId: String) : Int {
    val ticketClient = pgTicketClient
    // The timestamp is taken when this entry is built, not when the ticket was created.
    val activityFeedValue = TicketActivityFeed.Comment(
        0,
        storeId = storeId,
        ticketId = ticketId,
        createdOn = Clock.System.now(),
        userId = userId,
        message = MR.strings.activity_feed_ticket_created.localized(
            Locale.getDefault(),
            *arrayOf("Ticket #" +  ticketUuid.uppercase())
        )
    )
    // Exceptions from this call are not caught here.
    return ticketClient.createTicketActivityFeed(activityFeedValue)
}
