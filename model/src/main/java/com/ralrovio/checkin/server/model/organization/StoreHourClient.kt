/*
 * Serializable record of one day's store hours: an open flag plus opening and closing times in
 * twelve-hour form.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class StoreHourClient(
    val day: Int,
    val isOpen: Boolean,
    val openMeridian: Meridian,
    val openHours: Int,
    val openMinutes: Int,
    val closedMeridian: Meridian,
    val closedHours: Int,
    val closedMinutes: Int,
)
