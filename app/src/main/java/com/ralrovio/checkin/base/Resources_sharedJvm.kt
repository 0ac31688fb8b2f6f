/*
 * Turns kotlinx Instants into display strings and relative-day labels, and supplies calendar,
 * number, currency and phone-number helpers. Every Instant helper converts to java.time in the
 * system default zone when called, so output follows the device's zone and, for month and weekday
 * names, its default locale unless a locale is fixed. The day-count helpers snap both ends to
 * local midnight before counting. The month helpers parse a built "01-MM-yyyy" string with format2
 * and then shift it with Calendar. No state is kept between calls.
 */
package com.ralrovio.checkin.base

import com.ralrovio.checkin.model.MonthYear
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.file.Files
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toJavaInstant
import kotlinx.datetime.toLocalDateTime

/**
 * With hh and a, 14:05 on 3 March 2024 prints "Mar 03, 2024 - 02:05 PM" in an English locale.
 */
fun Instant.formatLong(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val fmt = "MMM dd, yyyy - hh:mm a"
    val formatter = DateTimeFormatter.ofPattern(fmt).withLocale(Locale.getDefault())
    return dateTime.format(formatter)
}

fun Instant.formatLongV2(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val fmt = "MMM dd, yyyy | hh:mm a"
    val formatter = DateTimeFormatter.ofPattern(fmt)
    return dateTime.format(formatter)
}

/**
 * hh is a 12-hour field and no AM/PM marker follows, so 01:30 and 13:30 both print as "01:30".
 */
fun Instant.formatLongV3(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val fmt = "MMM dd, yyyy | hh:mm"
    val formatter = DateTimeFormatter.ofPattern(fmt)
    return dateTime.format(formatter)
}

fun Instant.formatLongV4(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val fmt = "MMM dd, yyyy - hh:mm"
    val formatter = DateTimeFormatter.ofPattern(fmt)
    return dateTime.format(formatter)
}

fun Instant.formatShortV2(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val fmt = "MMMM dd, yyyy"
    val formatter = DateTimeFormatter.ofPattern(fmt)
    return dateTime.format(formatter)
}

fun Instant.formatShortV3(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val fmt = "yyyy-MM-dd"
    val formatter = DateTimeFormatter.ofPattern(fmt)
    return dateTime.format(formatter)
}

fun Instant.formatShortV4(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val fmt = "MMM dd, yyyy"
    val formatter = DateTimeFormatter.ofPattern(fmt)
    return dateTime.format(formatter)
}

fun Instant.formatShortV5(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val fmt = "MM | dd | yyyy"
    val formatter = DateTimeFormatter.ofPattern(fmt)
    return dateTime.format(formatter)
}

fun Instant.formatShortV6(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val fmt = "yyyy-MM-dd - hh:mm a"
    val formatter = DateTimeFormatter.ofPattern(fmt)
    return dateTime.format(formatter)
}

/**
 * The ordinal suffix is computed inline rather than through getSuffix, and the month name is
 * always English: 22 March 2024 gives "March 22nd, 2024", or "March 22nd" when showYear is false.
 */
fun Instant.formatSuffixShort(showYear: Boolean): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val month = dateTime.month
    val day = dateTime.dayOfMonth

    // 11 to 13 are tested before the last-digit rules so that 11 gives "11th", not "11st", while
    // 21 still gives "21st".
    val suffix = when {
        day in 11..13 -> "th"
        day % 10 == 1 -> "st"
        day % 10 == 2 -> "nd"
        day % 10 == 3 -> "rd"
        else -> "th"
    }

    val formattedMonth = month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
    
    return if (showYear) {
        "$formattedMonth $day$suffix, ${dateTime.year}"
    } else {
        "$formattedMonth $day$suffix"
    }
}

fun Instant.formatBasic(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val format = "MM/dd/yyyy"
    val formatter = DateTimeFormatter.ofPattern(format)
    return dateTime.format(formatter)
}

fun Instant.formatDayMonthYear(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val format = "dd/MM/yyyy"
    val formatter = DateTimeFormatter.ofPattern(format)
    return dateTime.format(formatter)
}

/**
 * Both instants are cut to local midnight, so the result counts calendar days, not 24-hour spans:
 * 23:59 yesterday seen at 00:01 today is one day. Future instants give a negative count and read
 * "Today".
 */
fun Instant.getDaysAgo(): String {
    val tz = TimeZone.currentSystemDefault()
    val dtNow = Clock.System.now().toLocalDateTime(tz).date.atStartOfDayIn(tz).toJavaInstant()
        .atZone(ZoneId.systemDefault())
    val dateTime = this.toLocalDateTime(tz).date.atStartOfDayIn(tz).toJavaInstant()
        .atZone(ZoneId.systemDefault())
    val days = ChronoUnit.DAYS.between(dateTime, dtNow)
    return when {
        days <= 0 -> "Today"
        days.toInt() == 1 -> "1 day ago"
        days < 366 -> "$days days ago"
        else -> {
            // Years are whole 366-day blocks: 400 days gives 1 ("1+ year ago") and 800 gives 2
            // ("2+ years ago").
            val y = days.div(366).toInt()
            if (y <= 1) "1+ year ago" else "$y+ years ago"
        }
    }
}

fun Instant.getDaysRemaining(): String {
    val tz = TimeZone.currentSystemDefault()
    val dtNow = Clock.System.now().toLocalDateTime(tz).date.atStartOfDayIn(tz).toJavaInstant()
        .atZone(ZoneId.systemDefault())
    val dateTime = this.toLocalDateTime(tz).date.atStartOfDayIn(tz).toJavaInstant()
        .atZone(ZoneId.systemDefault())
    // The argument order is the reverse of getDaysAgo, so future days count as positive.
    val days = ChronoUnit.DAYS.between(dtNow, dateTime)
    return when {
        days < 0 -> "Past"
        // Only zero reaches this branch, because negatives return "Past" above.
        days <= 0 -> "Today"
        days.toInt() == 1 -> "1 day remaining"
        days < 366 -> "$days days remaining"
        else -> {
            val y = days.div(366).toInt()
            if (y <= 1) "1+ year remaining" else "$y+ years remaining"
        }
    }
}

internal fun format2(value: Int): String {
    return String.format("%02d", value)
}

/**
 * The date is moved to the first day of the next month and then back one day. For month 2 of 2024
 * this is 1 March minus one day, which is 29 February, so the result is 29.
 */
internal fun getLastDayOfMonth(month: Int, year: Int): Int {
    val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
    val dateInString = "01-${format2(month)}-$year"
    val date = dateFormat.parse(dateInString)
    val calendar = Calendar.getInstance()
    calendar.time = date
    calendar.add(Calendar.MONTH, 1)
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    calendar.add(Calendar.DAY_OF_MONTH, -1)
    val maxDate = calendar.time
    val sdf = SimpleDateFormat("dd")
    return sdf.format(maxDate).toInt()
}

/**
 * There are no separators: 5 March 2024 gives "03052024".
 */
fun Instant.toDateString(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val format = "MMddyyyy"
    val formatter = DateTimeFormatter.ofPattern(format)
    return dateTime.format(formatter)
}

fun isValidPath(path: String): Boolean {
    val sPath = Path.of(path)
    return Files.exists(sPath)
}

/**
 * Locale.US keeps "." as the decimal separator whatever the device locale is.
 */
internal fun Double.format1Decimal(): String? {
    return "%.1f".format(Locale.US, this)
}

internal fun Double.format2Decimals(): String? {
    return "%.2f".format(Locale.US, this)
}

internal fun Float.format2Decimals(): String? {
    return "%.2f".format(Locale.US, this)
}

/**
 * Groups of three are joined with spaces and the last chunk is added without a space: "1234567890"
 * gives "123 456 7890". A blank input gives "".
 */
internal fun String.formatPhoneNumber10(): String? {
    return if(this.isNotBlank()) {
        val chunks = this.chunked(3)
        chunks.take(3).joinToString(" ") + chunks.last()
    } else {
        ""
    }
}

/**
 * Calendar carries the year back, so month 1 of 2024 gives MonthYear(12, 2023).
 */
internal fun getPreviousMonth(month: Int, year: Int): MonthYear {
    val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
    val dateInString = "01-${format2(month)}-$year"
    val date = dateFormat.parse(dateInString)
    val calendar = Calendar.getInstance()
    calendar.time = date
    calendar.add(Calendar.MONTH, -1)
    val sdf = SimpleDateFormat("MM")
    val sdfYear = SimpleDateFormat("yyyy")
    return MonthYear(month = sdf.format(calendar.time).toInt(), year = sdfYear.format(calendar.time).toInt())
}

internal fun format2Digits(value: Int): String? {
    return String.format("%02d", value)
}

/** This number with at least two digits: 5 gives "05". */
@JvmName("format2DigitsOf")
fun Int.format2Digits(): String = String.format("%02d", this)

/**
 * Fractions up to 0.49 round down and anything above rounds up: 2.49 gives 2.0, 2.5 gives 3.0 and
 * 2.495 gives 3.0.
 */
internal fun Double.roundDecimal(): Float {
    val base = this.toInt()
    val remainder = this - base
    val value = if (remainder <= 0.49) base else base + 1.0
    return value.toFloat()
}

fun Instant.formatTime(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val fmt = "h:mm a"
    val formatter = DateTimeFormatter.ofPattern(fmt)
    return dateTime.format(formatter)
}

/**
 * The weekday and month use the default locale: 3 March 2024 gives "Sunday - March 3rd, 2024" in
 * English.
 */
internal fun Instant.formatDateSuffix(): String {
    val instant = this.toJavaInstant()
    val dateTime = instant.atZone(ZoneId.systemDefault())
    val day = dateTime.dayOfMonth
    val dayWithSuffix = "$day${getSuffix(day)}"
    val formatter = DateTimeFormatter.ofPattern("EEEE - MMMM", Locale.getDefault())
    val formattedDate = dateTime.format(formatter)
    return "$formattedDate $dayWithSuffix, ${dateTime.year}"
}

/**
 * Builds a date in the current year from a month (1 to 12), an ISO weekday (1 is Monday, 7 is
 * Sunday) and an occurrence within the month. Week 5 selects the last occurrence.
 */
private fun getDynamicHoliday(month: Int, week: Int, weekDay: Int): LocalDate {
    val targetMonth = kotlinx.datetime.Month(month)
    val targetDayOfWeek = kotlinx.datetime.DayOfWeek(weekDay)
    val holidayDate = LocalDate.now()
    // week 5 stands for the last such weekday of the month
    if (week == 5) {
        val yearMonthObject = YearMonth.of(holidayDate.year, targetMonth)
        val daysInMonth = yearMonthObject.lengthOfMonth()
        val lastDayOfMonth = LocalDate.of(holidayDate.year, targetMonth, daysInMonth)
        // This is the number of days to step back from the last day of the month to reach the
        // weekday. If the month ends on a Thursday (4) and Monday (1) is wanted, the result is (4
        // - 1 + 7) % 7 = 3, so the date moves back three days.
        val dayShift: Int = (lastDayOfMonth.dayOfWeek.value - weekDay + 7) % 7
        val required = lastDayOfMonth.minusDays(dayShift.toLong())

        return Date.from(required.atStartOfDay(ZoneId.systemDefault()).toInstant()).toInstant()
            .atZone(ZoneId.systemDefault()).toLocalDate()
    }
    // The nth matching weekday counted from the 1st: week 3 with Monday in January is the third
    // Monday of January.
    return LocalDate.of(
        LocalDate.now().year, targetMonth, 1
    ).with(
        TemporalAdjusters.dayOfWeekInMonth(week, targetDayOfWeek)
    )
}

/**
 * The length is taken for the current year, so February gives 28 or 29. A month outside 1 to 12
 * gives null.
 */
internal fun getDaysInMonth(month: Int): Int? {
    val lastDay: Int? = try {
        val yearMonthObject = YearMonth.of(LocalDate.now().year, month)
        yearMonthObject.lengthOfMonth()
    } catch (e: DateTimeException) {
        null
    }
    return lastDay
}

/**
 * Input counts Sunday as 1 through Saturday as 7, and this is mapped to ISO numbering: 1 becomes 7
 * (Sunday) and 2 becomes 1 (Monday).
 */
internal fun getDayString(day: Int): String {
    val weekDay = kotlinx.datetime.DayOfWeek(if (day == 1) 7 else day - 1)
    return weekDay.getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault())
}

/**
 * The sign goes before the prefix: -12.5 with "$" gives "-$12.50". The decimal separator follows
 * the default locale, unlike format2Decimals.
 */
fun formatCurrency(
    amount: Double,
    currencyPrefix: String
): String {
    val formattedAmount = "%.2f".format(
        Math.abs(amount)
    )
    return if (amount < 0.0) "-$currencyPrefix$formattedAmount" else "$currencyPrefix$formattedAmount"
}

/**
 * Only whole days of a month are listed, so 11, 12 and 13 fall through to "th".
 */
private fun getSuffix(day: Int) = when (day) {
    1, 21, 31 -> "st"
    2, 22 -> "nd"
    3, 23 -> "rd"
    else -> "th"
}

/**
 * Building the BigDecimal from the decimal string keeps the shortest printed form, so 2.675
 * rounded to 2 places gives 2.68. A BigDecimal built from the binary double would hold 2.67499...
 * and give 2.67.
 */
fun Double.roundToDecimalPlaces(decimals: Int): Double {
    // Create a BigDecimal from the Double value to perform rounding
    val bigDecimalValue = BigDecimal(this.toString())

    // Set the scale (decimal places) and use HALF_UP rounding mode
    val roundedValue = bigDecimalValue.setScale(decimals, RoundingMode.HALF_UP)

    // Return the rounded value as a Double
    return roundedValue.toDouble()
}
