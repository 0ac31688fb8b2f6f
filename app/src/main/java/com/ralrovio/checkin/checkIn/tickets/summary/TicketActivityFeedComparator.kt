/*
 * Sorts activity feed entries newest first: compareValuesBy receives b before a, which reverses
 * the createdOn order.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.TicketActivityFeed

class TicketActivityFeedComparator<T> : Comparator<TicketActivityFeed> {

    override fun compare(a: TicketActivityFeed, b: TicketActivityFeed): Int =
        compareValuesBy(b, a) { it.createdOn }

}
