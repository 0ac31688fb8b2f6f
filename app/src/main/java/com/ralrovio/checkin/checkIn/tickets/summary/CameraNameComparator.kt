/*
 * Orders strings naturally; compareValues places null before any string.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import kotlin.comparisons.compareValues

internal class CameraNameComparator : Comparator<String> {
    override fun compare(a: String?, b: String?) = compareValues(a, b)
}
