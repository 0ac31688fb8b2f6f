package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.format2Digits
import com.ralrovio.checkin.server.model.organization.Meridian
import com.ralrovio.checkin.server.model.organization.StoreHour
import com.ralrovio.checkin.server.model.organization.StoreHourRow

/**
 * Every edit is reported as a modified copy of the day's StoreHour through onChangeConfig. When
 * that callback is null, selections are not propagated.
 */
@Composable
fun StoreHoursConfiguration(
    forStartHour: Boolean,
    storeHourRows: List<StoreHourRow>,
    disabledStartRows: List<StoreHourRow>,
    disabledClosesRows: List<StoreHourRow>,
    forScheduledTaskConfig: Boolean = false,
    onChangeConfig: ((StoreHour) -> Unit)? = null,
    onCopyAll: ((isCopy: Boolean, config: StoreHour) -> Unit)? = null,
    onCopy: ((isCopy: Boolean, dayIndex: Int, config: StoreHour) -> Unit)? = null,
) {
    // Hours and minutes are zero-padded to two digits, and the meridian's string form is appended
    // with no space. For example, 9 and 5 give "09:05" followed by the meridian.
    fun formatTime(hours: Int, minutes: Int, meridian: Meridian): String {
        fun zeroPadding(value: Int): String {
            return "$value".padStart(2, '0')
        }
        return "${zeroPadding(hours)}:${zeroPadding(minutes)}${meridian}"
    }

    // Returns "CLOSED" for a missing or closed day and "Open 24 hours" for a 24-hour day.
    // Otherwise all three opening fields must be non-null, or the !! throws.
    fun openConfig(dayOfWeek: Int, storeHour: StoreHour?, isClosed: Boolean): String {
        return if (storeHour == null || isClosed) "CLOSED"
        else if (storeHour.has24HoursOpen) "Open 24 hours"
        else formatTime(storeHour.opensAtHour!!, storeHour.opensAtMinutes!!, storeHour.opensAtMeridian!!)
    }

    // Closed, missing and 24-hour days all give an empty string, because none of them has a
    // closing time to show.
    fun closeConfig(dayOfWeek: Int, storeHour: StoreHour?, isClosed: Boolean): String {
        return if (storeHour == null || isClosed) "" else if (storeHour.has24HoursOpen) ""
        else formatTime(
            storeHour.closesAtHour!!,
            storeHour.closesAtMinutes!!,
            storeHour.closesAtMeridian!!
        )
    }


    @Composable
    fun openingConfig(storeHour: StoreHour, isClosed: Boolean, closedSelectedValue: MutableState<String?>) {
        // Keyed on storeHour, so the shown opening value is recomputed from the model whenever the
        // StoreHour passed in changes.
        var openSelectedValue by remember(storeHour) {
            mutableStateOf(
                openConfig(
                    storeHour.dayOfWeek.ordinal,
                    storeHour,
                    isClosed
                )
            )
        }
        Column {
            if (!isClosed) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    StoreHoursConfigurationDdl(
                        defaultSelectedValue = openSelectedValue,
                        defaultLabel = when {
                            isClosed -> "CLOSED"
                            else -> ""
                        },
                        list = storeHourRows,
                        onValueChange = {},
                        onSelectedChange = {
                            if (storeHour.closesAtHour != null && storeHour.closesAtMinutes != null) {
                                // Times are compared as HHmm numbers on a 24-hour clock.
                                val selectedTime = if (it.meridian == Meridian.AM)
                                    "${it.hours}${format2Digits(it.minutes)}".toInt()
                                else
                                    "${it.hours + 12}${format2Digits(it.minutes)}".toInt()
                                // Both times become HHmm numbers by adding 12 to PM hours: 9:30 PM
                                // is 2130 and 10:15 AM is 1015, so a selected 9:30 PM opening is
                                // later than a 10:15 AM closing.
                                val closedTime = if (storeHour.closesAtMeridian == Meridian.AM)
                                    "${storeHour.closesAtHour!!}${format2Digits(storeHour.closesAtMinutes!!)}".toInt()
                                else
                                    "${storeHour.closesAtHour!! + 12}${format2Digits(storeHour.closesAtMinutes!!)}".toInt()
                                // The test is strict, so an opening time equal to the closing time
                                // keeps the closing time. When the closing time is cleared, only
                                // its hour and minutes are nulled; closesAtMeridian is kept.
                                if (selectedTime > closedTime) {
                                    // An opening time after the closing time clears the closing selection.
                                    closedSelectedValue.value = null
                                    onChangeConfig?.invoke(
                                        storeHour.copy(
                                            opensAtHour = it.hours,
                                            opensAtMinutes = it.minutes,
                                            opensAtMeridian = it.meridian,
                                            closesAtHour = null,
                                            closesAtMinutes = null
                                        )
                                    )
                                } else {
                                    onChangeConfig?.invoke(
                                        storeHour.copy(
                                            opensAtHour = it.hours,
                                            opensAtMinutes = it.minutes,
                                            opensAtMeridian = it.meridian
                                        )
                                    )
                                }
                            } else {
                                // No closing time is set yet, so the new opening time is reported
                                // without any comparison.
                                onChangeConfig?.invoke(
                                    storeHour.copy(
                                        opensAtHour = it.hours,
                                        opensAtMinutes = it.minutes,
                                        opensAtMeridian = it.meridian
                                    )
                                )
                            }
                        },
                        disabledList = disabledStartRows,
                        content = { item, value ->
                            val disabledRow = disabledStartRows.find { x -> x == item }
                            StoreHoursConfigurationDdlRow(item, value ?: "", disabledRow != null)
                        }
                    )
                    // The 24-hour checkbox appears only after an opening hour and minutes are set
                    // and the day is not closed.
                    if (storeHour.opensAtHour != null && storeHour.opensAtMinutes != null && !isClosed) {
                        Column(
                            modifier = Modifier.padding(8.dp).clickable {
                                openSelectedValue = openConfig(
                                    storeHour.dayOfWeek.ordinal,
                                    storeHour,
                                    isClosed
                                )
                                when {
                                    // Toggling 24-hour opening flips the flag and nulls every
                                    // opening and closing field, including both meridians. With no
                                    // onChangeConfig the click changes only the local label.
                                    onChangeConfig != null -> onChangeConfig(
                                        storeHour.copy(
                                            has24HoursOpen = !storeHour.has24HoursOpen,
                                            opensAtHour = null,
                                            opensAtMinutes = null,
                                            opensAtMeridian = null,
                                            closesAtHour = null,
                                            closesAtMinutes = null,
                                            closesAtMeridian = null,
                                        )
                                    )
                                }
                            }
                        ) {
                            Text(
                                modifier = Modifier.padding(start = 2.dp),
                                text = "24 hours open",
                                style = MaterialTheme.typography.body2
                            )
                            if (storeHour.has24HoursOpen) {
                                Icon(
                                    imageVector = Icons.Filled.CheckBox,
                                    contentDescription = null,
                                )
                            } else {
                                Icon(
                                    imageVector = Icons.Outlined.CheckBoxOutlineBlank,
                                    contentDescription = null,
                                )
                            }
                        }
                    }
                }
            } else {
                // Stands in for the dropdown on closed days so the column keeps a fixed height.
                Spacer(modifier = Modifier.height(18.dp))
            }
        }
    }

    @Composable
    fun closingConfig(storeHour: StoreHour, isClosed: Boolean, closedSelectedValue: MutableState<String?>) {
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
            // The closing dropdown is offered only for an open day with an opening time, and never
            // when the store is open 24 hours.
            if (!isClosed && (storeHour.opensAtHour != null && storeHour.opensAtMinutes != null) && !storeHour.has24HoursOpen) {
                StoreHoursConfigurationDdl(
                    defaultSelectedValue = closedSelectedValue.value,
                    defaultLabel = when {
                        isClosed -> ""
                        else -> "Select"
                    },
                    list = storeHourRows,
                    onValueChange = {},
                    onSelectedChange = { storeHourRow: StoreHourRow ->
                        when {
                            onChangeConfig != null ->
                                onChangeConfig(
                                    storeHour.copy(
                                        closesAtHour = storeHourRow.hours,
                                        closesAtMinutes = storeHourRow.minutes,
                                        closesAtMeridian = storeHourRow.meridian
                                    )
                                )
                        }
                    },
                    disabledList = disabledClosesRows,
                    content = { item, value ->
                        val disabledRow = disabledClosesRows.find { x -> x == item }
                        StoreHoursConfigurationDdlRow(item, value ?: "", disabledRow != null)
                    }
                )
            } else {
                // Same 18 dp placeholder when no closing time can be chosen.
                Spacer(modifier = Modifier.height(18.dp))
            }
        }
    }

    @Composable
    fun copySection(storeHour: StoreHour) {
        Column(
            modifier = Modifier
                .width(120.dp)
                .height(230.dp)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            // Both copy callbacks receive this day's current StoreHour as the source
            // configuration. A null callback makes the checkbox a no-op.
            StoreHoursCopyRows(
                onCopyAll = {
                    onCopyAll?.let { callback -> callback(it, storeHour) }
                },
                onCopy = { isCheckBoxChecked: Boolean, dayOfWeek: Int ->
                    when {
                        onCopy != null -> onCopy(isCheckBoxChecked, dayOfWeek, storeHour)
                        else -> {}
                    }
                }
            )
        }
    }

    @Composable
    fun openAndCloseSectionForStoreHours(storeHour: StoreHour) {
        val isClosed: Boolean = storeHour.isClosed
        // The closing selection is created here, above both sections, so the opening dropdown can
        // reset it. Keying remember on storeHour rebuilds it from closeConfig whenever a different
        // StoreHour arrives.
        val closedSelectedValue = remember(storeHour) {
            mutableStateOf<String?>(
                closeConfig(
                    storeHour.dayOfWeek.ordinal,
                    storeHour,
                    isClosed
                )
            )
        }
        openingConfig(storeHour = storeHour, isClosed = isClosed, closedSelectedValue = closedSelectedValue)
        closingConfig(storeHour = storeHour, isClosed = isClosed, closedSelectedValue = closedSelectedValue)
    }

    @Composable
    fun openAndCloseSectionForScheduledTasks(storeHour: StoreHour) {
        val isClosed: Boolean = storeHour.isClosed
        val closedSelectedValue = remember(storeHour) {
            mutableStateOf<String?>(
                closeConfig(
                    storeHour.dayOfWeek.ordinal,
                    storeHour,
                    isClosed
                )
            )
        }
        when {
            // For scheduled tasks only one dropdown is drawn, opening when forStartHour is true
            // and closing otherwise.
            forStartHour -> openingConfig(storeHour = storeHour, isClosed = isClosed, closedSelectedValue = closedSelectedValue)
            else -> closingConfig(storeHour = storeHour, isClosed = isClosed, closedSelectedValue = closedSelectedValue)
        }
    }
}
