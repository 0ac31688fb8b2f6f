/*
 * Turns each predefined search filter into a concrete start and end Instant, and holds the small
 * event handlers used by the filter dropdown, the date-range fields, the date picker and the icon
 * hover. getDateFilter reads the system clock and the default time zone on every call, so its
 * result depends on when and where it runs. onFilterItemSelected and the two range handlers build
 * a DateFilter and hand it to the caller's onClick callback rather than storing it. The range
 * handlers read the current filter from a MutableState so that start stays no later than end. The
 * pointer and focus handlers write the same pair of hover and focus flags, always setting both to
 * the same value.
 */
package com.ralrovio.checkin.base.uiControls

import com.ralrovio.checkin.base.getLastDayOfMonth
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import com.ralrovio.checkin.server.model.device.SearchFilters.*
import java.time.Month
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.atTime
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.DdlItem
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.TextUnit
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable

/**
 * Builds the range as a `when` expression with no else branch, so each SearchFilters entry needs
 * its own branch here. Most branches take the local calendar date in the default time zone and
 * convert day boundaries back to Instants. Some end exactly at a day's last nanosecond or
 * millisecond, while others end at now plus 24 hours.
 */
fun SearchFilters.getDateFilter(): DateFilter {
    return when (this) {
        // Uses a fixed lower bound of 1999-01-01 UTC and an upper bound 24 hours after the current
        // instant.
        ALL_TIME -> DateFilter(
            this,
            Instant.parse("1999-01-01T00:00:00Z"),
            Clock.System.now().plus(1.days)
        )

        // Two filter keys share this branch and produce the same range; the DateFilter records
        // whichever key was passed in.
        THIS_MONTH, SearchFilters.CURRENT_MONTH -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val currentDate = currentDateTime.date
            // Steps back dayOfMonth - 1 calendar days from today's date. On 15 April that
            // is 14 days, giving 1 April 00:00.
            val startInstant =
                currentDate.minus(DatePeriod(days = currentDateTime.dayOfMonth - 1))
                    .atStartOfDayIn(timeZone)
            // Ends at the end of the month's last calendar day, e.g. 30 April 23:59:59.999.
            val endInstant = LocalDate(
                currentDateTime.year,
                currentDateTime.monthNumber,
                getLastDayOfMonth(
                    currentDateTime.monthNumber,
                    currentDateTime.year
                )
            ).atEndOfDayIn(timeZone)
            DateFilter(this, startInstant, endInstant)
        }

        PREVIOUS_MONTH -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val currentDate = currentDateTime.date
            // Subtracting a calendar month handles the year rollover: on 15 January 2024 this
            // gives 15 December 2023, so the range becomes 1 December 00:00 to 31 December
            // 23:59:59.999999999.
            val lastMonthDate = currentDate.minus(DatePeriod(months = 1))
            val startOfLastMonthDate = LocalDate(lastMonthDate.year, lastMonthDate.month, 1)
            val startOfLastMonthInstant = startOfLastMonthDate.atStartOfDayIn(timeZone)
            val lastDayOfLastMonth = getLastDayOfMonth(lastMonthDate.monthNumber, lastMonthDate.year)
            val endOfLastMonthDate =
                LocalDate(lastMonthDate.year, lastMonthDate.month, lastDayOfLastMonth)
            val endOfLastMonthInstant = endOfLastMonthDate.atTime(LocalTime(23, 59, 59, 999999999))
                .toInstant(timeZone)
            DateFilter(PREVIOUS_MONTH, startOfLastMonthInstant, endOfLastMonthInstant)
        }

        TODAY -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val currentDate = currentDateTime.date
            val startInstant =
                currentDate.atStartOfDayIn(timeZone)
            // The end is not tied to today's midnight: it is the current instant plus 24 hours.
            val endInstant = Clock.System.now()
                .plus(1.days)
            DateFilter(this, startInstant, endInstant)
        }

        YESTERDAY -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val currentDate = currentDateTime.date
            val startInstant =
                currentDate.atStartOfDayIn(timeZone)
            // Subtracts a fixed 24-hour duration from today's local midnight rather than a
            // calendar day. The end adds 24 hours minus 1 ms, so on 17 April the range is 16 April
            // 00:00 to 23:59:59.999.
            val startInstantYesterday = (startInstant.minus(1.days))
            val endInstant = startInstantYesterday.plus(
                1.days.minus(1.milliseconds)
            )
            DateFilter(this, startInstantYesterday, endInstant)
        }

        THIS_WEEK -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now()
            // isoDayNumber runs from Monday = 1 to Sunday = 7. Subtracting it modulo 7 lands on the
            // Sunday that starts this week: Wednesday goes back 3 days, and Sunday goes back 0.
            val startInstant =
                currentDateTime.minus((currentDateTime.toLocalDateTime(timeZone).dayOfWeek.isoDayNumber % 7).days)
                    .toLocalDateTime(timeZone).date.atStartOfDayIn(timeZone)
            // The week runs up to the end of today, not to the coming Saturday.
            val endInstant = currentDateTime.toLocalDateTime(timeZone).date.atEndOfDayIn(timeZone)
            DateFilter(this, startInstant, endInstant)
        }

        LAST_WEEK -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now()
            // The extra 7 moves back one more week. On Wednesday that is 3 + 7 = 10 days, which
            // reaches the Sunday before last; on Sunday it is 0 + 7.
            val daysUntilLastWeek =
                (currentDateTime.toLocalDateTime(timeZone).dayOfWeek.isoDayNumber % 7).plus(7)
            val startInstant =
                currentDateTime.minus(daysUntilLastWeek.days)
                    .toLocalDateTime(timeZone).date.atStartOfDayIn(timeZone)
            // Six days after the start Sunday is the Saturday; for Wednesday 17 April 2024 the
            // range is 7 April 00:00 to the end of 13 April.
            val endInstant =
                startInstant.plus(6.days).toLocalDateTime(timeZone).date.atEndOfDayIn(timeZone)
            DateFilter(this, startInstant, endInstant)
        }

        LAST_MONTH -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTimeInstant = Clock.System.now()
            val currentDateTime = currentDateTimeInstant.toLocalDateTime(timeZone)
            // Computes the previous month's number by hand, wrapping January (1) to December (12).
            var lastMonth = currentDateTime.monthNumber
            if (currentDateTime.monthNumber == 1) lastMonth = 12 else lastMonth--
            val lastMonthDays =
                getLastDayOfMonth(lastMonth, currentDateTime.year) - 1
            // Adds today's day of month to reach the first day of the previous month. On 15 April:
            // March has 31 days, so lastMonthDays is 30 and 15 + 30 = 45 days back lands on 1
            // March. Adding 30 days to that start then gives the end of 31 March.
            val daysUntilLastMonth = currentDateTime.dayOfMonth + lastMonthDays

            val startInstant =
                currentDateTimeInstant.minus(daysUntilLastMonth.days)
                    .toLocalDateTime(timeZone).date.atStartOfDayIn(timeZone)
            val endInstant =
                startInstant.plus(lastMonthDays.days).toLocalDateTime(timeZone).date.atEndOfDayIn(
                    timeZone
                )
            DateFilter(this, startInstant, endInstant)
        }

        THIS_YEAR -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            // Steps back dayOfYear - 1 days to 1 January; on 15 February the day of the year is
            // 46, so it goes back 45 days.
            val startInstant =
                currentDateTime.date.minus(DatePeriod(days = currentDateTime.dayOfYear - 1))
                    .atStartOfDayIn(timeZone)
            // The end is tomorrow's local midnight, computed as today's midnight plus 24 hours.
            val endInstant =
                currentDateTime.date.atStartOfDayIn(timeZone)
                    .plus((1.days))
            DateFilter(this, startInstant, endInstant)
        }

        LAST_YEAR -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val currentDate = currentDateTime.date
            // Only the year of this date is used. On any day in 2024 the range is 1 January 2023
            // 00:00 to 31 December 2023 23:59:59.999999999.
            val lastYearDate = currentDate.minus(DatePeriod(years = 1))
            val startOfLastMonthDate = LocalDate(lastYearDate.year, Month.JANUARY, 1)
            val startOfLastMonthInstant = startOfLastMonthDate.atStartOfDayIn(timeZone)
            val endOfLastMonthDate =
                LocalDate(
                    lastYearDate.year,
                    Month.DECEMBER.number,
                    getLastDayOfMonth(Month.DECEMBER.number, lastYearDate.year)//31 is the last day of December
                )
            val endOfLastMonthInstant =
                endOfLastMonthDate.atTime(LocalTime(23, 59, 59, 999999999))
                    .toInstant(timeZone)
            DateFilter(LAST_YEAR, startOfLastMonthInstant, endOfLastMonthInstant)
        }

        // Seeds a custom range with today only, from 00:00 to 23:59:59.999; the range handlers
        // below then replace its ends.
        DATE_RANGE -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now()
            val startInstant =
                currentDateTime.toLocalDateTime(timeZone).date.atStartOfDayIn(timeZone)
            val endInstant =
                startInstant.plus(
                    1.days.minus(1.milliseconds)
                )
            DateFilter(this, startInstant, endInstant)
        }

        // Counts back calendar days from today's date, so on Wednesday 17 April the start is 10
        // April 00:00. That spans eight dates including today. The ends of this and the other
        // day-count branches are now plus 24 hours.
        LAST_SEVEN_DAYS -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val startInstant =
                currentDateTime.date.minus(DatePeriod(days = 7)).atStartOfDayIn(timeZone)
            val endInstant = Clock.System.now()
                .plus(1.days)
            DateFilter(this, startInstant, endInstant)
        }

        LAST_THIRTY_DAYS -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val startInstant =
                currentDateTime.date.minus(DatePeriod(days = 30)).atStartOfDayIn(timeZone)
            val endInstant = Clock.System.now()
                .plus(1.days)
            DateFilter(this, startInstant, endInstant)
        }

        LAST_SIXTY_DAYS -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val startInstant =
                currentDateTime.date.minus(DatePeriod(days = 60)).atStartOfDayIn(timeZone)
            val endInstant = Clock.System.now()
                .plus(1.days)
            DateFilter(this, startInstant, endInstant)
        }

        LAST_FOURTEEN_DAYS -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val startInstant =
                currentDateTime.date.minus(DatePeriod(days = 14)).atStartOfDayIn(timeZone)
            val endInstant = Clock.System.now()
                .plus(1.days)
            DateFilter(this, startInstant, endInstant)
        }

        LAST_NINETY_DAYS -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val startInstant =
                currentDateTime.date.minus(DatePeriod(days = 90)).atStartOfDayIn(timeZone)
            val endInstant = Clock.System.now()
                .plus(1.days)
            DateFilter(this, startInstant, endInstant)
        }

        // Covers whole past months and leaves out the current month.
        LAST_THREE_MONTHS -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val currentDate = currentDateTime.date
            // Picks the start month. On 15 April 2024 this date is 15 January, and the start is 1
            // January 2024 00:00.
            val lastMonthDate = currentDate.minus(DatePeriod(months = 3))
            // Picks the end month as the one before the current month. On 15 April 2024 that is
            // March, so the range ends at 31 March 23:59:59.999999999.
            val endMonthDate = currentDate.minus(DatePeriod(months = 1))
            val startOfLastMonthDate = LocalDate(lastMonthDate.year, lastMonthDate.month, 1)
            val startOfLastMonthInstant = startOfLastMonthDate.atStartOfDayIn(timeZone)
            val lastDayOfLastMonth =
                getLastDayOfMonth(endMonthDate.monthNumber, endMonthDate.year)
            val endOfLastMonthDate =
                LocalDate(endMonthDate.year, endMonthDate.month, lastDayOfLastMonth)
            val endOfLastMonthInstant = endOfLastMonthDate.atTime(LocalTime(23, 59, 59, 999999999))
                .toInstant(timeZone)
            DateFilter(
                LAST_THREE_MONTHS,
                startOfLastMonthInstant,
                endOfLastMonthInstant
            )
        }

        // Works like the three-month branch: on 15 April 2024 the range is 1 October 2023 to the
        // end of 31 March 2024.
        LAST_SIX_MONTHS -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val currentDate = currentDateTime.date
            val lastMonthDate = currentDate.minus(DatePeriod(months = 6))
            val endMonthDate = currentDate.minus(DatePeriod(months = 1))
            val startOfLastMonthDate = LocalDate(lastMonthDate.year, lastMonthDate.month, 1)
            val startOfLastMonthInstant = startOfLastMonthDate.atStartOfDayIn(timeZone)
            val lastDayOfLastMonth =
                getLastDayOfMonth(endMonthDate.monthNumber, endMonthDate.year)
            val endOfLastMonthDate =
                LocalDate(endMonthDate.year, endMonthDate.month, lastDayOfLastMonth)
            val endOfLastMonthInstant = endOfLastMonthDate.atTime(LocalTime(23, 59, 59, 999999999))
                .toInstant(timeZone)
            DateFilter(LAST_SIX_MONTHS, startOfLastMonthInstant, endOfLastMonthInstant)
        }

        // Same pattern with nine months back. On 15 April 2024 the start is 1 July 2023 and the
        // end is the end of 31 March 2024.
        LAST_NINE_MONTHS -> {
            val timeZone = TimeZone.currentSystemDefault()
            val currentDateTime = Clock.System.now().toLocalDateTime(timeZone)
            val currentDate = currentDateTime.date
            val lastMonthDate = currentDate.minus(DatePeriod(months = 9))
            val endMonthDate = currentDate.minus(DatePeriod(months = 1))
            val startOfLastMonthDate = LocalDate(lastMonthDate.year, lastMonthDate.month, 1)
            val startOfLastMonthInstant = startOfLastMonthDate.atStartOfDayIn(timeZone)
            val lastDayOfLastMonth =
                getLastDayOfMonth(endMonthDate.monthNumber, endMonthDate.year)
            val endOfLastMonthDate =
                LocalDate(endMonthDate.year, endMonthDate.month, lastDayOfLastMonth)
            val endOfLastMonthInstant = endOfLastMonthDate.atTime(LocalTime(23, 59, 59, 999999999))
                .toInstant(timeZone)
            DateFilter(LAST_NINE_MONTHS, startOfLastMonthInstant, endOfLastMonthInstant)
        }
    }
}

// Applies a predefined filter picked from the dropdown and closes the menu
internal fun onFilterItemSelected(onClick: (DateFilter) -> Unit, expanded: MutableState<Boolean>, key: String) {
    // SearchFilters.get returns a nullable result. For a key it does not match, no callback runs
    // and the menu stays open.
    val filter = SearchFilters.get(key)
    if (filter != null) {
        onClick(filter.getDateFilter())
        expanded.value = false
    }
}

// A start date after the current end date moves the end to the last millisecond of that day
internal fun onRangeStartChanged(date: MutableState<DateFilter>, onClick: (DateFilter) -> Unit, value: Instant?) {
    if (value != null) {
        val from = value
        // Uses a strict comparison, so a new start equal to the current end keeps that end. The
        // new start is passed on as given, without snapping it to midnight. For example, with a
        // range of 1 to 10 April and a new start of 12 April 09:00, the end becomes 12 April
        // 23:59:59.999. Every result is tagged DATE_RANGE, whatever the filter was before.
        val to = if (value > date.value.endDate) {
            val day = value.toLocalDateTime(TimeZone.currentSystemDefault()).date
            day.atStartOfDayIn(TimeZone.currentSystemDefault()) +
                (1.toDuration(DurationUnit.DAYS) - 1.toDuration(DurationUnit.MILLISECONDS))
        } else {
            date.value.endDate
        }
        onClick(DateFilter(SearchFilters.DATE_RANGE, from, to))
    }
}

// An end date before the current start date moves the start to the beginning of that day
internal fun onRangeEndChanged(date: MutableState<DateFilter>, onClick: (DateFilter) -> Unit, value: Instant?) {
    if (value != null) {
        val to = value
        // For example, with a range of 10 to 20 April and a new end of 5 April 18:00, the start
        // becomes 5 April 00:00 and the end stays 18:00 as given. A null value leaves the filter
        // untouched and calls nothing.
        val from = if (value < date.value.startDate) {
            val day = value.toLocalDateTime(TimeZone.currentSystemDefault()).date
            day.atStartOfDayIn(TimeZone.currentSystemDefault())
        } else {
            date.value.startDate
        }
        onClick(DateFilter(SearchFilters.DATE_RANGE, from, to))
    }
}

/**
 * Hands the picked instant to the caller first and then hides the picker.
 */
internal fun onDatePicked(onValueChange: (Instant) -> Unit, showDatePicker: MutableState<Boolean>, value: Instant) {
    onValueChange(value)
    showDatePicker.value = false
}

/**
 * Pointer entry turns on both the hover flag and the focus flag together, matching what a real
 * focus gain does in onFieldFocusChanged.
 */
internal fun AwaitPointerEventScope.onIconPointerEnter(
    iconHover: MutableState<Boolean>,
    isFocused: MutableState<Boolean>,
    event: PointerEvent
) {
    iconHover.value = true
    isFocused.value = true
}

/**
 * Clears both flags on pointer exit. The parameter order here is isFocused then iconHover, the
 * reverse of onIconPointerEnter, so callers must pass them by position with care.
 */
internal fun AwaitPointerEventScope.onIconPointerExit(
    isFocused: MutableState<Boolean>,
    iconHover: MutableState<Boolean>,
    event: PointerEvent
) {
    isFocused.value = false
    iconHover.value = false
}

/**
 * Mirrors the focus state into both flags, so gaining or losing focus has the same effect as the
 * pointer entering or leaving the icon.
 */
internal fun onFieldFocusChanged(isFocused: MutableState<Boolean>, iconHover: MutableState<Boolean>, state: FocusState) {
    if (state.isFocused) {
        isFocused.value = true
        iconHover.value = true
    } else {
        isFocused.value = false
        iconHover.value = false
    }
}
