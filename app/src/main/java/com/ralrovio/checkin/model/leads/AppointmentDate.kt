/*
 * A point in time split into day, month, year, hour, minute and meridian.
 */
package com.ralrovio.checkin.model.leads

import com.adcentral.client.model.core.HourMeridianTypes

data class AppointmentDate(val day: Int, val month: Int, val year: Int, val hour: Int, val minute: Int, val meridianTypes: HourMeridianTypes)
