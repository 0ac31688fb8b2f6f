/*
 * Sorts StoreStarRating items by averageRating, highest first, because compare passes b before a;
 * any other element type fails the cast.
 */
package com.ralrovio.checkin.repository.replycentral.reports

import com.adcentral.client.model.reports.StoreStarRating

class ReportsRepositoryStoreStarRatingAverageRatingDescendingComparator<T> :
    Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues((b as StoreStarRating).averageRating, (a as StoreStarRating).averageRating)
}
