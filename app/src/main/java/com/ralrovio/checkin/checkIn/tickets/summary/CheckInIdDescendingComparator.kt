/*
 * Orders check-ins by id, largest first, by swapping the arguments to compareValues.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.client.model.checkin.CheckIn

private class CheckInIdDescendingComparator : Comparator<CheckIn> {

    override fun compare(
        a: CheckIn, b: CheckIn
    ): Int = compareValues(b.id, a.id)
}
