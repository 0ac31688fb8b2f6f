/*
 * Orders batch tests by descending id, since passing b before a to compareValues reverses the
 * natural ordering.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest

import kotlin.comparisons.compareValues

class FetchBatchTestsDataComparator<T> : Comparator<DeviceBatchTest> {
    override fun compare(
        a: DeviceBatchTest,
        b: DeviceBatchTest
    ): Int = compareValues(b.id, a.id)
}
