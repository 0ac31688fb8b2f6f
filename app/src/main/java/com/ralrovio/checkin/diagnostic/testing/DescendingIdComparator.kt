/*
 * Sorts DeviceBatchTest items by id, largest first.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import kotlin.comparisons.compareValues

class DescendingIdComparator: java.util.Comparator<DeviceBatchTest> {
    /**
     * Passing b before a reverses compareValues' ascending order.
     */
    override fun compare(a: DeviceBatchTest, b: DeviceBatchTest): Int = compareValues(b.id, a.id)
}
