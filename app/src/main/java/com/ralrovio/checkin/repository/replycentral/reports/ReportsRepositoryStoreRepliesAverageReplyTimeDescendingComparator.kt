/*
 * Sorts StoreReplies by averageReplyTime, longest first, because compare passes b before a; any
 * other element type fails the cast.
 */
package com.ralrovio.checkin.repository.replycentral.reports

import com.adcentral.client.model.reports.StoreReplies

class ReportsRepositoryStoreRepliesAverageReplyTimeDescendingComparator<T> :
    Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues((b as StoreReplies).averageReplyTime, (a as StoreReplies).averageReplyTime)
}
