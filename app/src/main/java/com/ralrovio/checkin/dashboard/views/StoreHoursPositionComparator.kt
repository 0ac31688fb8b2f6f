/*
 * Sorts StoreHour items by ascending position, using compareValues to compare each pair's position
 * values.
 */
package com.ralrovio.checkin.dashboard.views

import com.ralrovio.checkin.server.model.organization.StoreHour
import kotlin.comparisons.compareValues

class StoreHoursPositionComparator: Comparator<StoreHour> {
    override fun compare(a: StoreHour, b: StoreHour): Int = compareValues(a.position, b.position)
}
