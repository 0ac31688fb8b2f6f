/*
 * JVM helpers that format store holiday dates as US English text with day suffixes, hash strings
 * to uppercase hex SHA-256, take the last segment of a URL path, read image dimensions with
 * ImageIO, and format kotlinx Instants in the system time zone. The functions are independent and
 * share no state.
 */
package com.ralrovio.checkin.base

import com.adcentral.client.model.core.ImageMeasurements
import com.adcentral.client.model.core.StoreHolidayTypes
import com.ralrovio.checkin.base.util.getDayOfMonthSuffix
import com.ralrovio.checkin.server.model.utils.FileData
import java.io.ByteArrayInputStream
import java.net.URL
import java.security.MessageDigest
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.TemporalAdjusters
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.Instant
import kotlinx.datetime.Month
import kotlinx.datetime.toJavaInstant

/**
 * FIXED needs a non-null day, and DYNAMIC needs non-null week and weekDay; a missing value throws
 * NullPointerException at the !! operator.
 */
fun getHolidayDateString(
    type: StoreHolidayTypes,
    month: Int,
    day: Int?,
    week: Int?,
    weekDay: Int?,
): String {
    return when (type) {
        StoreHolidayTypes.FIXED -> {
            "${Month(month).getDisplayName(TextStyle.FULL, Locale.US)} $day${getDayOfMonthSuffix(day!!)}"
        }

        StoreHolidayTypes.DYNAMIC -> {
            val date = getDynamicHoliday(month, week!!, weekDay!!)
            "${
                Month(month).getDisplayName(TextStyle.FULL, Locale.US)
            } ${date.dayOfMonth}${
                getDayOfMonthSuffix(date.dayOfMonth)
            }"
        }
    }
}

/**
 * The month is 1 to 12 and weekDay is an ISO number (1 is Monday, 7 is Sunday), and the date is
 * resolved in the current year of the system clock.
 */
private fun getDynamicHoliday(month: Int, week: Int, weekDay: Int): LocalDate {
    val targetMonth = Month(month)
    val targetDayOfWeek = DayOfWeek(weekDay)
    val date = LocalDate.now()
    // Week 5 stands for the last occurrence of the weekday in the month
    return if (week == 5) {
        val yearMonth = YearMonth.of(date.year, targetMonth)
        val daysInMonth = yearMonth.lengthOfMonth()
        val monthLastDay = LocalDate.of(date.year, targetMonth, daysInMonth)
        // Steps back from the month's last day to the target weekday; if the last day is a Friday
        // (5) and the target is Monday (1), (5 - 1 + 7) % 7 = 4 days back.
        val daysUntil = (monthLastDay.dayOfWeek.value - weekDay + 7) % 7
        val lastWeekDay = monthLastDay.minusDays(daysUntil.toLong())
        Date.from(
            lastWeekDay.atStartOfDay(ZoneId.systemDefault())
                .toInstant()
        ).toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
    } else {
        // The week gives the nth occurrence, so week 2 with Thursday resolves to the second
        // Thursday of the month.
        LocalDate.of(LocalDate.now().year, targetMonth, 1)
            .with(TemporalAdjusters.dayOfWeekInMonth(week, targetDayOfWeek))
    }
}

/**
 * The string is hashed as UTF-8 bytes, and the result is always 64 uppercase hex characters.
 */
fun getSHA256Hash(input: String): String {
    val input = input.toByteArray()
    val md = MessageDigest.getInstance("SHA-256")
    val bytes = md.digest(input)
    val hexChars = CharArray(bytes.size * 2)
    for (j in bytes.indices) {
        // The mask turns the signed byte into 0..255, so byte -1 becomes 255 and is written as
        // "FF".
        val v = bytes[j].toInt() and 0xFF
        hexChars[j * 2] = "0123456789ABCDEF"[v ushr 4]
        hexChars[j * 2 + 1] = "0123456789ABCDEF"[v and 0x0F]
    }
    return String(hexChars)
}

/**
 * For a path of /images/logo.png this returns logo.png, and a path ending in "/" gives an empty
 * string; input without a URL scheme makes the URL constructor throw MalformedURLException.
 */
fun getNameFromUrlPath(path: String): String {
    return URL(
        path
    ).path.split(
        "/"
    ).lastOrNull() ?: ""
}

fun getImageMeasurements(file: FileData): ImageMeasurements {
    // ImageIO.read returns null when no reader decodes the bytes; such a file is rejected as invalid.
    val bufImage = ImageIO.read(ByteArrayInputStream(file.content))
        ?: throw IllegalArgumentException("Unsupported or unreadable image file")
    return ImageMeasurements(width = bufImage.width, height = bufImage.height)
}

/**
 * The pattern uses DateTimeFormatter syntax, and an invalid one throws IllegalArgumentException;
 * the output depends on the host's default time zone.
 */
fun Instant.customFormat(pattern: String): String {
    val s = this.toJavaInstant()
        .atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern(pattern))
    return s
}
