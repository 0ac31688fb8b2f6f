/*
 * Sorts check-ins newest first by swapping the arguments to compareValues on createdOn.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.client.model.checkin.CheckIn
import kotlin.comparisons.compareValues

class CheckInsByCreatedOnDescending<T> : Comparator<CheckIn> {
    override fun compare(a: CheckIn, b: CheckIn): Int = compareValues(b.createdOn, a.createdOn)
}
