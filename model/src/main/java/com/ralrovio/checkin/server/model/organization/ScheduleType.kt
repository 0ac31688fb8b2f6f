/*
 * Schedule period units, each pairing the string stored in the database with a plural word for
 * display.
 */
package com.ralrovio.checkin.server.model.organization

enum class ScheduleType(val dbValue: String, val displayName: String){
    HOURS("HOURS", "hours"),
    DAILY("DAILY", "days"),
    WEEKLY("WEEKLY", "weeks"),
    MONTHLY("MONTHLY", "months");

    companion object {
        /**
         * Matches only the stored string, exactly and case-sensitively, so get("hours") returns
         * null even though HOURS displays as "hours".
         */
        fun get(value: String): ScheduleType? {
            return entries.firstOrNull {
                it.dbValue == value
            }
        }
        fun getValue(it: ScheduleType) = it.dbValue
    }
}
