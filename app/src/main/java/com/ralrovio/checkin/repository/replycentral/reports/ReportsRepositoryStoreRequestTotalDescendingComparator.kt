/*
 * Sorts StoreRequest items by global.total, largest first, by comparing b before a; any other
 * element type fails the cast.
 */
package com.ralrovio.checkin.repository.replycentral.reports

import com.adcentral.client.model.reports.StoreRequest

class ReportsRepositoryStoreRequestTotalDescendingComparator<T> :
    Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues((b as StoreRequest).global.total, (a as StoreRequest).global.total)
}
