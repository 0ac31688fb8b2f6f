package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

// Applies a predefined filter picked from the dropdown and closes the menu
private fun onFilterItemSelected(onClick: (DateFilter) -> Unit, expanded: MutableState<Boolean>, key: String) {
    // An unknown key does nothing and leaves the menu open.
    val filter = SearchFilters.get(key)
    if (filter != null) {
        onClick(filter.getDateFilter())
        expanded.value = false
    }
}

// A start date after the current end date moves the end to the last millisecond of that day
private fun onRangeStartChanged(date: MutableState<DateFilter>, onClick: (DateFilter) -> Unit, value: Instant?) {
    // A null value sends no callback.
    if (value != null) {
        val from = value
        // Only a strictly later start moves the end. An equal start keeps the current end.
        val to = if (value > date.value.endDate) {
            // The day is taken in the device's current time zone, so the adjusted bound depends on
            // that zone.
            val day = value.toLocalDateTime(TimeZone.currentSystemDefault()).date
            // Adds a fixed 24 hours minus 1 ms, not a calendar day, so a midnight start gives
            // 23:59:59.999 on that day.
            day.atStartOfDayIn(TimeZone.currentSystemDefault()) +
                (1.toDuration(DurationUnit.DAYS) - 1.toDuration(DurationUnit.MILLISECONDS))
        } else {
            date.value.endDate
        }
        onClick(DateFilter(SearchFilters.DATE_RANGE, from, to))
    }
}

// An end date before the current start date moves the start to the beginning of that day
private fun onRangeEndChanged(date: MutableState<DateFilter>, onClick: (DateFilter) -> Unit, value: Instant?) {
    if (value != null) {
        val to = value
        // Only a strictly earlier end moves the start to local midnight. An equal end keeps the
        // current start.
        val from = if (value < date.value.startDate) {
            val day = value.toLocalDateTime(TimeZone.currentSystemDefault()).date
            day.atStartOfDayIn(TimeZone.currentSystemDefault())
        } else {
            date.value.startDate
        }
        onClick(DateFilter(SearchFilters.DATE_RANGE, from, to))
    }
}

private fun onDatePicked(onValueChange: (Instant) -> Unit, showDatePicker: MutableState<Boolean>, value: Instant) {
    onValueChange(value)
    showDatePicker.value = false
}

private fun AwaitPointerEventScope.onIconPointerEnter(
    iconHover: MutableState<Boolean>,
    isFocused: MutableState<Boolean>,
    event: PointerEvent
) {
    iconHover.value = true
    isFocused.value = true
}

private fun AwaitPointerEventScope.onIconPointerExit(
    isFocused: MutableState<Boolean>,
    iconHover: MutableState<Boolean>,
    event: PointerEvent
) {
    isFocused.value = false
    iconHover.value = false
}

private fun onFieldFocusChanged(isFocused: MutableState<Boolean>, iconHover: MutableState<Boolean>, state: FocusState) {
    // Focus drives both flags, just as hovering the icon does.
    if (state.isFocused) {
        isFocused.value = true
        iconHover.value = true
    } else {
        isFocused.value = false
        iconHover.value = false
    }
}
