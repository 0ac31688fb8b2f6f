/*
 * Serializable schedule for one weekday: an enabled flag plus optional open and close times held
 * as strings.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleInfoFB(
    val closeTime: String? = null,
    val openTime: String? = null,
    val isEnabled: Boolean,
    val weekday: ScheduleWeekdayFB,
)
