package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.HourMeridianTypes
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.client.model.core.StoreHolidayHoursTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.format2Digits
import com.ralrovio.checkin.base.getHolidayDateString
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

// Draws one row of the store holiday list: its name and date, its hours text, its edit or delete
// button and the delete confirmation. While the row is being edited, the editor is shown below it.
@Composable
fun holidayRowComposable(id: Int, holiday: StoreHolidayHour, editing: Boolean, storeHolidays: List<StoreHolidayHour>, onCancel: () -> Unit, onEdit: ((id: Int) -> Unit)? = null, onDelete: ((id: Int) -> Unit)? = null, onSave: (StoreHolidayHour) -> Unit) {
    var holidayVal by remember { mutableStateOf(holiday) }

    var showDeleteModal by remember { mutableStateOf(false) }
    var openSelectedIndex by remember { mutableStateOf<String?>(null) }
    var closedSelectedIndex by remember { mutableStateOf<String?>(null) }

    // When this row is not the selected one, the local copy is reset to the incoming holiday on
    // every pass. The selected row keeps its remembered copy, so a changed list item does not
    // overwrite the holiday being edited.
    if (id != holiday.id) {
        holidayVal = holiday
    }

    // This rebuilds the editor's time label on every composition, e.g. hour 9, minutes 5 gives
    // "9:05 " plus the meridian. The hour is not padded. Both hour and minutes must be set,
    // otherwise the label is cleared to null.
    if(holidayVal.opensAtHour != null && holidayVal.opensAtMinutes != null) {
        val opensHours = holidayVal.opensAtHour
        val opensMinutes = holidayVal.opensAtMinutes!!.format2Digits()
        openSelectedIndex = opensHours.toString() + ":" + opensMinutes + " " + holidayVal.opensAtMeridian
    } else {
        openSelectedIndex = null
    }
    if(holidayVal.closesAtHour != null && holidayVal.closesAtMinutes != null) {
        val closesHours = holidayVal.closesAtHour
        val closesMinutes = holidayVal.closesAtMinutes!!.format2Digits()
        closedSelectedIndex = closesHours.toString() + ":" + closesMinutes + " " + holidayVal.closesAtMeridian
    } else {
        closedSelectedIndex = null
    }

    Row (modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically) {
        // Day Column
        Column(modifier = Modifier.width(250.dp)) {
            // An id of 0 marks a holiday that has not been saved yet. It shows the "new holiday"
            // label in place of a name and date.
            if (holiday.id == 0) {
                Row {
                    Text(stringResource(MR.strings.new_holiday),
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight.W600,
                        fontFamily = Roboto.bold,
                        fontSize = 16.sp,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF282A31),
                    )
                }
            } else {
                Row {
                    Text(holiday.name,
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight.W600,
                        fontFamily = Roboto.bold,
                        fontSize = 16.sp,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF282A31),
                    )
                }

                Row {
                    val dateText = getHolidayDateString(holiday.type, holiday.month, holiday.day, holiday.week, holiday.weekDay)
                    Text(dateText,
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.regular,
                        fontSize = 12.sp,
                        lineHeight = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF282A31),
                        )
                }
            }
        }

        // Hours Column
        Column(modifier = Modifier.width(550.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.padding(end = 8.dp)) {
                    Text(stringResource(MR.strings.holiday_operating_hours) + ":",
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight.W600,
                        fontFamily = Roboto.bold,
                        fontSize = 16.sp,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF282A31),
                    )
                }

                Column() {
                    val operatingHoursText = when (holiday.hoursType) {
                        StoreHolidayHoursTypes.USUAL -> stringResource(MR.strings.regular_hours)
                        StoreHolidayHoursTypes.SPECIAL -> {
                            // Hours and minutes are padded here, unlike the editor label. Any
                            // meridian other than AM prints "pm". For example 9:00 AM to 5:30 PM
                            // reads "… / 09:00 am  - 05:30 pm".
                            stringResource(MR.strings.special_hours) + " / " + (holiday.opensAtHour?.format2Digits()) + ":" + (holiday.opensAtMinutes?.format2Digits()) + " " + (if(holiday.opensAtMeridian == HourMeridianTypes.AM) "am" else "pm") + "  - " + (holiday.closesAtHour?.format2Digits()) + ":" + (holiday.closesAtMinutes?.format2Digits()) + " " + (if(holiday.closesAtMeridian == HourMeridianTypes.AM) "am" else "pm") }
                        StoreHolidayHoursTypes.CLOSED -> stringResource(MR.strings.closed)
                    }
                    Text(operatingHoursText,
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.regular,
                        fontSize = 16.sp,
                        lineHeight = 26.sp,
                        overflow = TextOverflow.Ellipsis,
                        color = Color(0xFF282A31),
                    )
                }
            }
        }

        // Rows other than the selected one offer Edit. The selected row offers Delete only while
        // editing and only once it has a real id.
        if (id != holiday.id) {
            Column {
                IconButtonUI(action = { onEdit?.invoke(holidayVal.id) }, icon = "icons/edit-icon.svg", pressedIcon = "icons/edit-icon.svg", hoverIcon = "icons/edit-icon-hover.svg", iconWidth = 32.dp, iconContentDescription = "", contentScale = ContentScale.Fit)
            }
        } else {
            if ((editing) && holiday.id != 0) {
                Column {
                    IconButtonUI(action = { showDeleteModal = true }, icon = "icons/trash.svg", hoverIcon = "icons/trash-hover.svg", iconWidth = 32.dp, iconContentDescription = "", contentScale = ContentScale.Fit)
                }
            }
        }
    }

    // The editor opens only under the row whose id matches the selected id, and only while editing
    // is true.
    ToggleComposable(showAlternate = (editing && id == holiday.id),) {
        // This is remembered inside the editor content, so the name is taken from the holiday when
        // the editor is first shown.
        var name by remember { mutableStateOf(TextFieldValue(holidayVal.name)) }
        //STARTS DATE
        var selectedTab by remember { mutableStateOf<String?>(null) }
        // This list is rebuilt from localized strings on every pass. Index 0 must stay the
        // day-and-month option and index 1 the week-and-day option, because the map below is built
        // by position.
        var holidayDateTypes = mutableListOf<String>()
        holidayDateTypes.add(stringResource(MR.strings.fixed_day_and_month))
        holidayDateTypes.add(stringResource(MR.strings.fixed_week_and_day));
        // The map is keyed by the label text. If the two labels were equal, only one entry would
        // remain.
        var holidayTypeDateMap = mapOf<String, StoreHolidayHoursTypes>(
            holidayDateTypes[0] to StoreHolidayHoursTypes.FIXED_DAY_AND_MONTH,
            holidayDateTypes[1] to StoreHolidayHoursTypes.FIXED_WEEK_AND_DAY
        )

        // Every selection starts as null, and the editor receives each one by its current value.
        var selectedDateType by remember { mutableStateOf<String?>(null) }
        var selectedMonth by remember { mutableStateOf<String?>(null) }
        var selectedDay by remember { mutableStateOf<String?>(null) }
        var selectedWeek by remember { mutableStateOf<String?>(null) }
        var selectedWeekDay by remember { mutableStateOf<String?>(null) }

        var monthValues by remember { mutableStateOf(mapOf<String, Int>()) }
        var weekValues by remember { mutableStateOf(mapOf<String, Int>()) }

        HolidayEditForm(name, holidayVal, storeHolidays, holiday, holidayDateTypes, selectedDateType, selectedTab, holidayTypeDateMap, onCancel, monthValues, selectedMonth, selectedDay, selectedWeek, weekValues, selectedWeekDay, openSelectedIndex, onSave, closedSelectedIndex)
    }

    // Confirming passes the local copy's id to onDelete and then closes the dialog. Cancel only
    // closes it.
    if (showDeleteModal) {
        DeleteStoreHolidayAlert(
            onCancel = { showDeleteModal = false },
            onDelete = {
                onDelete?.invoke(holidayVal.id)
                showDeleteModal = false
            })
    }
}
