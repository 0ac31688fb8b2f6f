/*
 * Orders batch tests by id, highest first.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest

class SortedByDescendingComparator: Comparator<DeviceBatchTest> {
  override fun compare(a: DeviceBatchTest, b: DeviceBatchTest): Int {
    // The arguments are swapped, so ids 3, 7, 5 sort as 7, 5, 3.
    return compareValues( b.id, a.id )
  }
}
