/*
 * Orders CameraDevice values by name through compareValues, which places null before any non-null
 * value.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.iosdevicetester.CameraDevice
import kotlin.comparisons.compareValues

internal class CameraDeviceNameComparator : Comparator<CameraDevice> {
    override fun compare(a: CameraDevice, b: CameraDevice) = compareValues(a.name, b.name)
}
