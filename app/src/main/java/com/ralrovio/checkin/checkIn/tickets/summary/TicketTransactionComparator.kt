/*
 * Sorts transaction items newest first: compareValuesBy receives b before a, which reverses the
 * createdOn order.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.TicketTransactionItem

class TicketTransactionComparator<T> : Comparator<TicketTransactionItem> {

    override fun compare(a: TicketTransactionItem, b: TicketTransactionItem): Int =
        compareValuesBy(b, a) { it.createdOn }

}
