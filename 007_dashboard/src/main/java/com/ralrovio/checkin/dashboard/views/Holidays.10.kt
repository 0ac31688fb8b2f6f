package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.HourMeridianTypes
import com.adcentral.client.model.core.StoreHolidayHour
import com.ralrovio.checkin.base.format2Digits
import com.ralrovio.checkin.base.uiControls.StoreHoursConfigurationDdlRow
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.IntItem
import com.ralrovio.checkin.server.model.organization.Meridian
import com.ralrovio.checkin.server.model.organization.StoreHourRow
import com.ralrovio.checkin.server.model.organization.toHourMeridian

private fun AwaitPointerEventScope.setFocusedOnPress(
    focused: MutableState<Boolean>,
    it: PointerEvent
) {
    focused.value = true
}

private fun AwaitPointerEventScope.clearFocusedOnRelease(
    focused: MutableState<Boolean>,
    it: PointerEvent
) {
    focused.value = false
}

@Composable
private fun holidayDayCell(
    row: MutableState<StoreHolidayHour>,
    i: IntItem
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(
            start = 7.50.dp, end = 7.50.dp, top = 9.50.dp, bottom = 9.50.dp
        ), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = i.text,
            textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            color = if (row.value.weekDay == i.id) Color(0XFF626FF5) else Color(0XFF4D4D4D),
            fontWeight = FontWeight.W500,
            fontSize = 14.sp,
            fontFamily = Roboto.regular,
            modifier = Modifier.padding(start = 8.dp),
        )
    }
}

private fun selectWeekDay(row: MutableState<StoreHolidayHour>, it: IntItem) {
    // Assigning a new copy, rather than changing fields in place, is what lets the MutableState
    // notify Compose and recompose.
    row.value = row.value.copy(
        weekDay = it.id
    )
}

private fun applyOpeningTime(
    row: MutableState<StoreHolidayHour>, closedSelectedValue: MutableState<StoreHourRow?>,
    it: StoreHourRow
) {
    // With no closing time chosen yet there is nothing to compare against, so the opening time is
    // stored as is.
    if (row.value.closesAtHour == null || row.value.closesAtMinutes == null) {
        row.value = row.value.copy(
            opensAtHour = it.hours,
            opensAtMinutes = it.minutes,
            opensAtMeridian = it.meridian.toHourMeridian()
        )
    } else {
        // Times are compared as HHMM integers, with 12 added to PM hours. For example, 3:05 PM
        // gives "15" + "05" = 1505 and 9:30 AM gives 930.
        val selectedItem = if (it.meridian == Meridian.AM) {
            "${it.hours}${format2Digits(value = it.minutes)}".toInt()
        } else {
            "${it.hours + 12}${format2Digits(value = it.minutes)}".toInt()
        }

        // The closing hour and minutes are non-null here because the branch above handles a
        // missing closing time.
        val compareTime = if (row.value.closesAtMeridian == HourMeridianTypes.AM) {
            "${row.value.closesAtHour!!}${format2Digits(value = row.value.closesAtMinutes!!)}".toInt()
        } else {
            "${row.value.closesAtHour!! + 12}${format2Digits(value = row.value.closesAtMinutes!!)}".toInt()
        }

        // An opening time after the closing time clears the closing selection.
        if (selectedItem > compareTime) {
            // The dropdown's own selection is cleared too, so it does not keep showing a closing
            // time the row no longer holds.
            closedSelectedValue.value = null
            row.value = row.value.copy(
                opensAtHour = it.hours,
                opensAtMinutes = it.minutes,
                opensAtMeridian = it.meridian.toHourMeridian(),
                closesAtHour = null,
                closesAtMinutes = null
            )
        } else {
            // An opening time equal to or earlier than the closing time keeps the closing time.
            row.value = row.value.copy(
                opensAtHour = it.hours,
                opensAtMinutes = it.minutes,
                opensAtMeridian = it.meridian.toHourMeridian()
            )
        }
    }
}

@Composable
private fun disabledTimeDropdownRow(
    disabledList: List<StoreHourRow>,
    row: StoreHourRow,
    value: String?,
) {
    // A row counts as disabled when an equal entry (==) appears in disabledList, not only the same
    // instance.
    val isDisabled = if (disabledList.find { x -> x == row } != null) {
        true
    } else {
        false
    }

    // A null value is shown as an empty string.
    StoreHoursConfigurationDdlRow(row = row, value = value ?: "", isDisabled = isDisabled)
}

private fun applyClosingTime(
    row: MutableState<StoreHolidayHour>,
    it: StoreHourRow
) {
    row.value = row.value.copy(
        closesAtHour = it.hours,
        closesAtMinutes = it.minutes,
        closesAtMeridian = it.meridian.toHourMeridian()
    )
}

@Composable
private fun reinvokeHolidayRow(
    id: Int,
    holiday: com.adcentral.client.model.core.StoreHolidayHour,
    editing: Boolean,
    storeHolidays: List<StoreHolidayHour>,
    onCancel: () -> Unit,
    onEdit: (StoreHolidayHour) -> Unit,
    onDelete: (StoreHolidayHour) -> Unit,
    onSave: (StoreHolidayHour) -> Unit
) {
    holidayRowComposable(
        id = id,
        holiday = holiday,
        editing = editing,
        storeHolidays = storeHolidays,
        onEdit = onEdit,
        onDelete = onDelete,
        onCancel = onCancel,
        onSave = onSave
    )
}
