/*
 * A time string paired with a flag that marks it disabled.
 */
package com.ralrovio.checkin.model.leads

data class AppointmentCalendarTime(val disabled: Boolean, val time: String)
