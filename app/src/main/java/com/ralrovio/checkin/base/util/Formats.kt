package com.ralrovio.checkin.base.util

import com.ralrovio.checkin.base.formatBasic
import com.ralrovio.checkin.server.model.organization.Meridian
import com.ralrovio.checkin.server.model.organization.StoreHourRow
import kotlinx.datetime.Instant

/** English ordinal suffix of a day of the month: 1st, 2nd, 3rd, 4th… 11th, 12th, 13th, 21st. */
fun getDayOfMonthSuffix(day: Int): String = when {
    day in 11..13 -> "th"
    day % 10 == 1 -> "st"
    day % 10 == 2 -> "nd"
    day % 10 == 3 -> "rd"
    else -> "th"
}

/**
 * Phone number as "+code 555 123 4567" (ten digits grouped 3-3-4; other lengths are left as they
 * are). Without [withCode], or with a blank code, only the number is given.
 */
fun String?.formatPhoneNumber(phoneNumber: String?, withCode: Boolean = true): String {
    val digits = phoneNumber.orEmpty()
    val number = if (digits.length == 10) "${digits.take(3)} ${digits.substring(3, 6)} ${digits.drop(6)}" else digits
    val code = this.orEmpty().trimStart('+')
    return if (withCode && code.isNotBlank()) "+$code $number" else number
}

/** A date kept as "MMddyyyy" (see toDateString) shown as "MM/dd/yyyy"; anything else as it is. */
fun formatToDateString(date: String): String =
    if (date.length == 8 && date.all { it.isDigit() }) "${date.take(2)}/${date.substring(2, 4)}/${date.drop(4)}" else date

/** The date of [value] as "MM/dd/yyyy" in the system time zone, or "" when there is none. */
fun formatInstant(value: Instant?): String = value?.formatBasic() ?: ""

/** Times of day offered by the store-hours pickers: 12:00 AM to 11:30 PM in half hours. */
fun getHoursList(): List<StoreHourRow> = Meridian.entries.flatMap { meridian ->
    (listOf(12) + (1..11)).flatMap { hour -> listOf(0, 30).map { StoreHourRow(hour, it, meridian) } }
}

/** The same times as [getHoursList], built once. */
@get:JvmName("hoursList")
val hoursList: List<StoreHourRow> = getHoursList()
