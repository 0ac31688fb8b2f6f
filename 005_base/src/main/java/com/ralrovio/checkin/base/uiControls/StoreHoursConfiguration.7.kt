package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.core.HourMeridianTypes
import com.adcentral.client.model.core.StoreHour
import com.adcentral.client.model.core.StoreHourTypes
import com.ralrovio.checkin.base.format2Digits
import com.ralrovio.checkin.server.model.organization.StoreHourRow
import com.ralrovio.checkin.server.model.organization.toHourMeridian

private fun storeHoursConfigRowChanged(
    storeHour: StoreHour,
    closedSelectedValue: MutableState<String?>,
    onChangeConfig: ((StoreHour) -> Unit)?,
    storeHourRow: StoreHourRow
) {
    // Without both closing hour and minutes there is nothing to compare against, so the opening
    // time is applied as is.
    if (storeHour.closesAtHour != null && storeHour.closesAtMinutes != null) {
        // Times are compared as HHMM numbers on a 24 hour clock
        val selectedHour = if (storeHourRow.meridian.toHourMeridian() == HourMeridianTypes.AM) "${storeHourRow.hours}${storeHourRow.minutes.format2Digits()}".toInt()
        else "${storeHourRow.hours + 12}${storeHourRow.minutes.format2Digits()}".toInt()
        // Worked example: closing at 9:05 PM gives "21" + "05" = 2105, and 9:05 AM gives 905.
        val closeHour = if (storeHour.closesAtMeridian == HourMeridianTypes.AM) "${storeHour.closesAtHour!!}${storeHour.closesAtMinutes!!.format2Digits()}".toInt()
        else "${storeHour.closesAtHour!! + 12}${storeHour.closesAtMinutes!!.format2Digits()}".toInt()
        // Equal opening and closing times count as valid, so the closing time is kept.
        if (selectedHour > closeHour) {
            // Opening after the closing time clears the closing time
            closedSelectedValue.value = null
            onChangeConfig?.invoke(
                storeHour.copy(
                    openRegularHour = storeHourRow.hours,
                    openRegularMinutes = storeHourRow.minutes,
                    openRegularMeridian = storeHourRow.meridian.toHourMeridian(),
                    closesAtHour = null,
                    closesAtMinutes = null
                )
            )
        } else {
            onChangeConfig?.invoke(
                storeHour.copy(
                    openRegularHour = storeHourRow.hours,
                    openRegularMinutes = storeHourRow.minutes,
                    openRegularMeridian = storeHourRow.meridian.toHourMeridian()
                )
            )
        }
    }
    else onChangeConfig?.invoke(
        storeHour.copy(
            openRegularHour = storeHourRow.hours,
            openRegularMinutes = storeHourRow.minutes,
            openRegularMeridian = storeHourRow.meridian.toHourMeridian()
        )
    )
}


@Composable
private fun storeHoursConfigDisabledDdl(
    disabledList: List<StoreHourRow>,
    row: StoreHourRow,
    value: String?
) {
    // A row is disabled when an equal row appears in the disabled list.
    val x = disabledList.firstOrNull { x -> x == row }
    StoreHoursConfigurationDdlRow(row, value ?: "", x != null)
}

/**
 * Only the closing fields change here. The opening time is left as it was, and no ordering check
 * is made.
 */
private fun storeHoursConfigRowEdited(onChangeConfig: ((StoreHour) -> Unit)?, it: StoreHour, row: StoreHourRow) {
    onChangeConfig?.invoke(
        it.copy(
            closesAtHour = row.hours,
            closesAtMinutes = row.minutes,
            closesAtMeridian = row.meridian.toHourMeridian()
        )
    )
}

@Composable
private fun storeHoursConfigColumn(
    onCopyAll: (Int, Boolean) -> Unit,
    storeHour: StoreHour,
    onCopy: (Boolean, Int, Int) -> Unit
) {
    Column(
        modifier = Modifier
            .width(120.dp)
            .height(230.dp)
            .padding(start = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Keyed on the handler and the row, so the lambda is rebuilt when either changes.
        val copyAll = remember(onCopyAll, storeHour) {
            { bool: Boolean ->
                storeHoursConfigCopyAllHandler(onCopyAll, storeHour, bool)
            }
        }
        val copy = remember(onCopy, storeHour) {
            { bool: Boolean, i: Int ->
                storeHoursConfigCopyHandler(onCopy, storeHour, bool, i)
            }
        }
        StoreHoursCopyRows(copyAll, copy)
    }
}

private fun storeHoursConfigCopyHandler(onCopy : (copyAll: Boolean, fromDay: Int, toDay: Int) -> Unit, storeHour: StoreHour, copyAll: Boolean, toDay: Int) {
    // A target day of 1 or less is sent as day 1 with the row's own day as the source. Any later
    // target is sent with the row's day minus one as the source.
    if (toDay <= 1) {
        onCopy(copyAll, storeHour.dayOfWeek, 1 )
    } else {
        onCopy(copyAll, storeHour.dayOfWeek-1, toDay )
    }
}

private fun storeHoursConfigCopyAllHandler(onCopyAll: ((toDay: Int, changeAll: Boolean) -> Unit)?, storeHour: StoreHour, copyAll: Boolean) {
    // Without a handler, copy-all does nothing.
    if (onCopyAll == null) return
    // Exception and holiday rows never trigger copy-all, even with a handler present.
    if (storeHour.type == StoreHourTypes.EXCEPTION || storeHour.type == StoreHourTypes.HOLIDAY ) return
    onCopyAll(storeHour.dayOfWeek, copyAll)
}
