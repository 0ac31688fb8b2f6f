package com.ralrovio.checkin.base.util

import com.ralrovio.checkin.model.DateRange
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlin.time.Duration.Companion.milliseconds

/** From the first instant of [start] to the last millisecond before [end] starts, in the device time zone. */
private fun dateRange(start: LocalDate, end: LocalDate): DateRange {
    val zone = TimeZone.currentSystemDefault()
    return DateRange(from = start.atStartOfDayIn(zone), to = end.atStartOfDayIn(zone) - 1.milliseconds)
}

/** The whole of [month] (1-12) of [year]. */
fun getMonthDateRange(month: Int, year: Int): DateRange =
    LocalDate(year, month, 1).let { dateRange(it, it.plus(DatePeriod(months = 1))) }

/** The whole of [year]. */
fun getYearDateRange(year: Int): DateRange = dateRange(LocalDate(year, 1, 1), LocalDate(year + 1, 1, 1))
