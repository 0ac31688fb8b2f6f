/*
 * Holds one time of day as twelve-hour hours and minutes with an AM/PM meridian.
 */
package com.ralrovio.checkin.server.model.organization

data class StoreHourRow(
    val hours: Int,
    val minutes: Int,
    val meridian: Meridian,
)
