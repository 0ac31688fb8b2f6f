package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.format2Digits
import com.ralrovio.checkin.base.getDayString
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.util.hoursList
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.organization.Meridian
import com.ralrovio.checkin.server.model.organization.StoreHour
import com.ralrovio.checkin.server.model.organization.StoreHourRow
import dev.icerock.moko.resources.compose.stringResource

// One day's row of store hours: the day name, the open/closed switch,
// the opening and closing hour pickers and the copy menu.
@Composable
fun StoreHoursConfiguration(
    storeHour: StoreHour,
    onChangeConfig: ((StoreHour) -> Unit)? = null,
    onCopy: ((Boolean, Int, StoreHour) -> Unit)? = null,
    onCopyAll: ((Boolean, StoreHour) -> Unit)? = null,
    readOnly: Boolean = false,
    ) {
    val day = getDayString(storeHour.day)
    // The initial value only matters for the first frame, because it is reassigned from storeHour
    // right after.
    var isOpen = remember { mutableStateOf(storeHour.isOpen) }
    var openSelectedValue = remember { mutableStateOf<String?>(null) }
    var closedSelectedValue = remember { mutableStateOf<String?>(null) }
    var expanded = remember { mutableStateOf(false) }
    var dropDownDismissed = remember { mutableStateOf(false) }

    // These states are overwritten from storeHour on every composition, so the caller's StoreHour
    // decides what is shown. A local change only lasts until the caller passes a new storeHour
    // back through onChangeConfig.
    isOpen.value = storeHour.isOpen
    if (storeHour.opensAtHour != null && storeHour.opensAtMinutes != null) {
        openSelectedValue.value =
            "${storeHour.opensAtHour}:${format2Digits(storeHour.opensAtMinutes!!)} ${storeHour.opensAtMeridian}"
    } else
        openSelectedValue.value = null
    if (storeHour.closesAtHour != null && storeHour.closesAtMinutes != null) {
        closedSelectedValue.value =
            "${storeHour.closesAtHour}:${format2Digits(storeHour.closesAtMinutes!!)} ${storeHour.closesAtMeridian}"
    } else
        closedSelectedValue.value = null

    Row(
        modifier = Modifier.padding(top = 2.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically) {

        // Day of week
        Column(modifier = Modifier.width(142.dp)) {
            Text(day,
                color               = Color(0xFF434343),
                fontSize            = 17.sp,
                fontStyle           = FontStyle.Normal,
                fontWeight          = FontWeight.W400,
                fontFamily          = Roboto.regular,
                lineHeight          = 20.sp,
                overflow            = TextOverflow.Ellipsis
            )
        }

        // Switch
        Column(modifier = Modifier.width(120.dp)) {
            // Read-only rows show the open/closed label as text instead of a switch that could
            // change it.
            if (readOnly) {
                val isOpenLabel = if (isOpen.value)
                    stringResource(MR.strings.settings_account_store_open)
                else
                    stringResource(MR.strings.settings_account_store_closed)

                Text(isOpenLabel,
                    color               = Color(0xFF434343),
                    fontSize            = 15.sp,
                    fontWeight          = FontWeight.W400,
                    fontFamily          = Roboto.regular,
                    letterSpacing       = (-0.32).sp,
                    lineHeight          = 9.sp,
                    overflow            = TextOverflow.Ellipsis
                )
            } else {
                // The flipped value is reported as a copy of storeHour with only isOpen changed.
                // The other hour fields go back unchanged.
                SwitchUI(
                    checked = isOpen.value,
                    onText = stringResource(MR.strings.settings_account_store_open),
                    offText = stringResource(MR.strings.settings_account_store_closed),
                    fontSize = 15.sp,
                    onClick = {
                        isOpen.value = !isOpen.value
                        onChangeConfig?.invoke(storeHour.copy(isOpen = isOpen.value))
                    })
            }
        }

        // When the day is closed, the pickers and the copy menu are not composed. Any stored hours
        // are kept in storeHour but not shown.
        if (isOpen.value) {
            Column(
                modifier = Modifier.padding(start = 20.dp),
            ) {

                if (readOnly) {
                    Row(modifier = Modifier.width(120.dp)) {
                        // In read-only mode the value is shown through a read-only text field
                        // instead of a picker.
                        ThemeTextField(
                            value = openSelectedValue.value.toString(),
                            label = "",
                            onValueChange = {},
                            readOnly = true,
                            height = 30.dp
                        )
                    }
                } else {
                    // Picking an opening time also sends the closing fields as null and clears the
                    // shown closing value. The user then has to pick a closing time again against
                    // the new opening time.
                    BasicDropDownList(
                        selected = openSelectedValue.value,
                        hint = stringResource(MR.strings.settings_account_store_opens_at),
                        height = 26.dp,
                        width = 120.dp,
                        items = hoursList,
                        enabled = true,
                        menuHeight = 151.dp,
                        menuWidth = 90.dp,
                        borderColor = Color(0xFFC1C1C1),
                        itemContent = { _, value -> Text(value) },
                        onSelected = { row ->
                            closedSelectedValue.value = null
                            onChangeConfig?.invoke(
                                storeHour.copy(
                                    opensAtHour = row.hours,
                                    opensAtMinutes = row.minutes,
                                    opensAtMeridian = row.meridian,
                                    closesAtHour = null,
                                    closesAtMinutes = null,
                                    closesAtMeridian = null
                                )
                            )
                        }
                    )
                }
            }

            Column(modifier = Modifier.padding(start = 10.dp, end = 10.dp)) {
                Text(stringResource(MR.strings.settings_account_store_to),
                    color = Color(0xFF434343),
                    fontSize = 17.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.regular,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }

            Column() {
                if (readOnly) {
                    Row(modifier = Modifier.width(120.dp)) {
                        ThemeTextField(
                            value = closedSelectedValue.value.toString(),
                            label = "",
                            onValueChange = {},
                            readOnly = true,
                            height = 30.dp
                        )
                    }
                } else {
                    // Closing hours earlier than the opening hour can't be picked
                    val disabledList = ArrayList<StoreHourRow>()
                    // With no opening hour set, disabledList stays empty and every closing time
                    // can be picked.
                    if (storeHour.opensAtHour != null && storeHour.opensAtMinutes != null) {
                        // Turns the opening time into an HHMM integer by joining text. 9:30 PM
                        // becomes "21" + "30" = 2130. AM hours and 12 PM keep their hour, and
                        // other PM hours add 12. The join only orders correctly if format2Digits
                        // gives two digits, so 9:05 becomes 905 and not 95.
                        val selectedTime = if (storeHour.opensAtMeridian == Meridian.AM)
                            "${storeHour.opensAtHour!!}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        else if (storeHour.opensAtHour != 12)
                            "${storeHour.opensAtHour!! + 12}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        else
                            "${storeHour.opensAtHour!!}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        hoursList.forEach {
                            // Each list entry gets the same HHMM form. Entries at hour 12 keep 12
                            // whichever their meridian is, so 12:00 PM and 12:00 AM both give
                            // 1200.
                            val time = if (it.meridian == Meridian.AM || it.hours == 12)
                                "${it.hours}${format2Digits(it.minutes)}".toInt()
                            else
                                "${it.hours + 12}${format2Digits(it.minutes)}".toInt()
                            // Only entries strictly earlier than the opening time are disabled. A
                            // closing time equal to the opening time can still be picked. With an
                            // opening of 2130, 8:00 PM (2000) is disabled and 10:00 PM (2200) is
                            // not.
                            if (time < selectedTime) {
                                disabledList.add(it)
                            }
                        }
                    }

                    BasicDropDownList(
                        selected = closedSelectedValue.value,
                        hint = stringResource(MR.strings.settings_account_store_closes_at),
                        height = 26.dp,
                        width = 120.dp,
                        items = hoursList,
                        disabledItems = disabledList,
                        enabled = true,
                        menuHeight = 151.dp,
                        menuWidth = 100.dp,
                        borderColor = Color(0xFFC1C1C1),
                        itemContent = { row, value ->
                            Text(value,
                                color = if (disabledList.contains(row)) Color(0xFFC1C1C1) else Color(0xFF434343))
                        },
                        onSelected = { row ->
                            onChangeConfig?.invoke(
                                storeHour.copy(
                                    closesAtHour = row.hours,
                                    closesAtMinutes = row.minutes,
                                    closesAtMeridian = row.meridian
                                )
                            )
                        }
                    )
                }
            }

            // The copy menu is offered only when both times are set and the row is editable.
            if (openSelectedValue.value != null && closedSelectedValue.value != null && !readOnly) {
                Column(
                    modifier = Modifier.padding(start = 20.dp)
                ) {
                    Row() {
                        IconButtonUI(
                            onClick = { expanded.value = true },
                            icon = "icons/copy-icon.svg",
                            hoverIcon = "icons/copy-icon-hover.svg",
                            size = 24.dp
                        )
                    }

                    Row() {
                        DropdownMenu(
                            expanded = expanded.value,
                            onDismissRequest = { expanded.value = false; dropDownDismissed.value = true },
                            modifier = Modifier.background(Color.White)
                        ) {
                            Column {
                                // Copy selected hours
                                Text(stringResource(MR.strings.settings_account_business_hours_weekly_copy),
                                    fontSize        = 16.sp,
                                    fontStyle       = FontStyle.Normal,
                                    fontWeight      = FontWeight.W400,
                                    lineHeight      = 21.sp,
                                    overflow        = TextOverflow.Ellipsis,
                                    modifier = Modifier.padding(bottom = 20.dp).clickable {
                                        // Both callbacks fire on the same click. onCopy receives
                                        // this row's day as its Int argument, and both receive
                                        // true as the flag.
                                        onCopy?.invoke(true, storeHour.day, storeHour)
                                        onCopyAll?.invoke(true, storeHour)
                                    })
                            }
                        }
                    }
                }
            }
        } // if isOpen
    }
}
