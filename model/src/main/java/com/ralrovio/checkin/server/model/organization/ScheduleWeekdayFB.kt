/*
 * Weekdays serialized under their upper-case names, each carrying a day number that runs from
 * Monday as 1 through Saturday as 6.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ScheduleWeekdayFB(val day: Int){
    @SerialName("MONDAY") MONDAY(1),
    @SerialName("TUESDAY") TUESDAY(2),
    @SerialName("WEDNESDAY") WEDNESDAY(3),
    @SerialName("THURSDAY") THURSDAY(4),
    @SerialName("FRIDAY") FRIDAY(5),
    @SerialName("SATURDAY") SATURDAY(6),
    /**
     * Sunday takes 0, not 7, so the numbers cover 0 to 6 with Sunday first.
     */
    @SerialName("SUNDAY") SUNDAY(0),
}
