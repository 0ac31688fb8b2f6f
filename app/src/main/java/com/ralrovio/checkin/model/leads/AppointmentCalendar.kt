/*
 * One calendar day with its weekday name; isHoliday defaults to false when omitted.
 */
package com.ralrovio.checkin.model.leads

data class AppointmentCalendar(val day: Int, val month: Int, val weekDay: String, val year: Int, val enabled: Boolean, val isHoliday: Boolean = false)
