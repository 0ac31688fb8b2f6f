package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * Calculates the instant corresponding to the end of the given local date (23:59:59.999) in the specified time zone.
 *
 * This function takes the start of the day, adds one day and subtracts 1 millisecond.
 * This ensures that any millisecond-precision timestamp on this date
 * falls within the inclusive range [start of day, resulting instant].
 *
 * @param timeZone The time zone to interpret the date boundary in (e.g., user's local time zone or UTC).
 * @return The Instant at the end of the specified date.
 */
private fun LocalDate.atEndOfDayIn(timeZone: TimeZone): Instant {
    // Calculate the instant marking the very beginning of the day (00:00:00)
    val startOfDayInstant = atStartOfDayIn(timeZone)
    // The end of the day is defined as one day after its start minus one millisecond.
    // This assumes sub-millisecond granularity is not required for typical "end of day" checks.
    return startOfDayInstant.plus(1.days - 1.milliseconds)
}

private fun dateRangeFromChanged(
    onFromChange: (Instant?) -> Unit,
    from: MutableState<Instant?>,
    it: Instant?,
) {
    // Truncates to local midnight in the system zone, e.g. 14:30 on a date becomes 00:00 that day;
    // null clears the bound.
    val newFrom = it
        ?.toLocalDateTime(TimeZone.currentSystemDefault())?.date
        ?.atStartOfDayIn(TimeZone.currentSystemDefault())
    // The caller and the state receive the same normalized instant.
    onFromChange(newFrom)
    from.value = newFrom
}

private fun dateRangeToChanged(
    onToChange: (Instant?) -> Unit,
    to: MutableState<Instant?>,
    it: Instant?,
) {
    // Widens the picked instant to 23:59:59.999 of its local date, so an inclusive range keeps
    // every timestamp from that day; null clears the bound.
    val newTo = it
        ?.toLocalDateTime(TimeZone.currentSystemDefault())?.date
        ?.atEndOfDayIn(TimeZone.currentSystemDefault())
    onToChange(newTo)
    to.value = newTo
}

private fun AwaitPointerEventScope.dateFilterPressed(
    color: MutableState<Color>,
    event: PointerEvent
) {
    color.value = Color(0xFF626FF5)
}

private fun AwaitPointerEventScope.dateFilterPointerUpdated(
    color: MutableState<Color>,
    isFocused: MutableState<Boolean>,
    borderColor: Color,
    event: PointerEvent
) {
    // After a press, this returns the border to the highlight only while focused, else to the
    // plain border color.
    color.value = (if (isFocused.value) Color(0xFF626FF5) else borderColor)
}

private fun dateFilterFocusChanged(
    color: MutableState<Color>,
    isFocused: MutableState<Boolean>,
    borderColor: Color,
    state: FocusState
) {
    color.value = (
            if (state.isFocused) {
                // Recorded so later pointer updates know which color to restore.
                isFocused.value = true
                Color(0xFF626FF5)
            } else {
                isFocused.value = false
                borderColor
            })
}
