/*
 * Orders DeviceGrade items by ascending id, and equal ids compare as zero.
 */
package com.ralrovio.checkin.diagnostic.table

import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade

class DeviceGradeIdComparator<T> : Comparator<DeviceGrade> {
    override fun compare(a: DeviceGrade, b: DeviceGrade): Int = compareValues(a.id, b.id)
}
