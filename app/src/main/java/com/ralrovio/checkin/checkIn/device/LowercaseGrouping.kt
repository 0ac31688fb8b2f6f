/*
 * Groups strings by their lowercase form, so "Ab" and "aB" share one key.
 */
package com.ralrovio.checkin.checkIn.device

import kotlin.collections.Grouping

class LowercaseGrouping(private val source: Iterable<String>) : Grouping<String, String> {
    override fun sourceIterator(): Iterator<String> = source.iterator()
    override fun keyOf(element: String): String = element.lowercase()
}
