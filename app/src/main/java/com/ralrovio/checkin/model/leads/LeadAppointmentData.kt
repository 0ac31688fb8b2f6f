/*
 * Appointment date and time kept as plain strings, not parsed values.
 */
package com.ralrovio.checkin.model.leads

data class LeadAppointmentData(val date: String, val time: String)
