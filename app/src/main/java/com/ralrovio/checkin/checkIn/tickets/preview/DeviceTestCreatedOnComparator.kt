/*
 * Sorts device tests by createdOn in descending order, newest first.
 */
package com.ralrovio.checkin.checkIn.tickets.preview

import com.adcentral.client.model.device.DeviceTest

class DeviceTestCreatedOnComparator : Comparator<DeviceTest> {
    override fun compare(
        a: DeviceTest,
        b: DeviceTest
    ): Int {
        // Swapped arguments reverse the order, so null createdOn values sort last.
        return compareValues(b.createdOn, a.createdOn)
    }
}
