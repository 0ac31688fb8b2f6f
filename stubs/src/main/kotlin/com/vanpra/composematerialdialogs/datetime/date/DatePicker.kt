// Stand-in for the outside library com.vanpra.composematerialdialogs.datetime.date (the date picker; hands on to material3's DatePicker).
package com.vanpra.composematerialdialogs.datetime.date

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vanpra.composematerialdialogs.MaterialDialogScope
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.todayIn
import androidx.compose.material3.DatePickerDefaults as M3DatePickerDefaults

/** Colours of the header and of the active (selected) and inactive days. */
class DatePickerColors(
    val headerBackgroundColor: Color,
    val headerTextColor: Color,
    val calendarHeaderTextColor: Color,
    val dateActiveBackgroundColor: Color,
    val dateInactiveBackgroundColor: Color,
    val dateActiveTextColor: Color,
    val dateInactiveTextColor: Color,
)

object DatePickerDefaults {
    @Composable
    fun colors(
        headerBackgroundColor: Color = MaterialTheme.colors.primary,
        headerTextColor: Color = MaterialTheme.colors.onPrimary,
        calendarHeaderTextColor: Color = MaterialTheme.colors.onBackground,
        dateActiveBackgroundColor: Color = MaterialTheme.colors.primary,
        dateInactiveBackgroundColor: Color = Color.Transparent,
        dateActiveTextColor: Color = MaterialTheme.colors.onPrimary,
        dateInactiveTextColor: Color = MaterialTheme.colors.onBackground,
    ) = DatePickerColors(
        headerBackgroundColor, headerTextColor, calendarHeaderTextColor,
        dateActiveBackgroundColor, dateInactiveBackgroundColor, dateActiveTextColor, dateInactiveTextColor,
    )
}

/** A calendar starting on [initialDate]; the dialog's positive button hands the picked date to [onDateChange]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MaterialDialogScope.datepicker(
    initialDate: LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault()),
    title: String = "SELECT DATE",
    colors: DatePickerColors = DatePickerDefaults.colors(),
    onDateChange: (LocalDate) -> Unit = {},
) {
    // material3 keeps the day as UTC midnight milliseconds.
    val state = rememberDatePickerState(initialDate.atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds())
    // The picker stores a single action in onPositive, so with two pickers in one dialog only the
    // last one's date is handed on, while the library runs the callback of every registered input.
    SideEffect {
        onPositive = {
            state.selectedDateMillis?.let { onDateChange(Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.UTC).date) }
        }
    }
    Text(
        title,
        color = colors.headerTextColor,
        fontSize = 18.sp,
        modifier = Modifier.fillMaxWidth().background(colors.headerBackgroundColor).padding(16.dp),
    )
    // Material3's calendar is shown instead of the library's own grid. There is no year range, no
    // allowed-date check and no waitForPositiveButton switch, so onDateChange runs only from the
    // positive button.
    DatePicker(
        state = state,
        title = null,
        headline = null,
        showModeToggle = false,
        colors = M3DatePickerDefaults.colors(
            containerColor = colors.dateInactiveBackgroundColor,
            weekdayContentColor = colors.calendarHeaderTextColor,
            subheadContentColor = colors.calendarHeaderTextColor,
            navigationContentColor = colors.calendarHeaderTextColor,
            yearContentColor = colors.dateInactiveTextColor,
            selectedYearContentColor = colors.dateActiveTextColor,
            selectedYearContainerColor = colors.dateActiveBackgroundColor,
            dayContentColor = colors.dateInactiveTextColor,
            selectedDayContentColor = colors.dateActiveTextColor,
            selectedDayContainerColor = colors.dateActiveBackgroundColor,
            todayContentColor = colors.dateInactiveTextColor,
            todayDateBorderColor = colors.dateActiveBackgroundColor,
        ),
    )
}
