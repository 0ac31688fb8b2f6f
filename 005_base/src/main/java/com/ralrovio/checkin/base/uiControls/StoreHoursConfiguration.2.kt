package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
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

import com.adcentral.client.model.core.HourMeridianTypes
import com.adcentral.client.model.core.StoreHour
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.format2Digits
import com.ralrovio.checkin.base.getDayString
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.getHoursList
import com.ralrovio.checkin.server.model.organization.Meridian
import com.ralrovio.checkin.server.model.organization.StoreHourRow

import dev.icerock.moko.resources.compose.stringResource

// One store-hours row: the day label, the open and closed state, the open and close time fields and the copy menu.
@Composable
fun StoreHoursConfig(
    storeHour: StoreHour,
    onChangeConfig: ((StoreHour) -> Unit)? = null,
    onCopy: ((openEndForm: Boolean, numberOfCopies: Int, storeHour: StoreHour) -> Unit)? = null,
    onCopyAll: ((openEndForm: Boolean, storeHour: StoreHour) -> Unit)? = null,
    readOnly: Boolean = false
){

    val day: String = getDayString(storeHour.day)
    val isOpen = remember { mutableStateOf(storeHour.isOpen) }

    val openSelectedValue = remember { mutableStateOf<String?>(null) }
    val closedSelectedValue = remember { mutableStateOf<String?>(null) }
    val expanded = remember { mutableStateOf(false) }
    val dropDownDismissed = remember { mutableStateOf(false) }

    // Toggling writes isOpen, which recomposes this row and runs this line again. So the switch
    // keeps its new value only if the caller passes back a storeHour whose isOpen has changed.
    isOpen.value = storeHour.isOpen

    // This is recomputed on every composition from storeHour. It is null unless both hour and
    // minutes are set, and a null value here hides the copy menu.
    openSelectedValue.value = if (storeHour.opensAtHour != null && storeHour.opensAtMinutes != null) {
        "${storeHour.opensAtHour}:${format2Digits(storeHour.opensAtMinutes!!)} ${storeHour.opensAtMeridian}"
    }else{
        null
    }
    // This follows the same rule as the opening value: null unless both closing hour and closing
    // minutes are set.
    closedSelectedValue.value = if (storeHour.closesAtHour != null && storeHour.closesAtMinutes != null) {
        "${storeHour.closesAtHour}:${format2Digits(storeHour.closesAtMinutes!!)} ${storeHour.closesAtMeridian}"
    }else{
        null
    }

    Row(modifier = Modifier
        .padding(start = 0.dp, top = 2.dp, end = 0.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The fixed width keeps the day label column the same size whatever the day name, and long
        // names are cut with an ellipsis.
        Column(modifier = Modifier
            .width(142.dp)) {
            Text(day,

                color = Color(0xFF434343),
                fontSize = 17.sp ,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,

                lineHeight = 20.sp,

                overflow = TextOverflow.Ellipsis)
        }
        Column(modifier = Modifier
            .width(120.dp)) {
            // In read-only mode, plain text replaces the switch, so the open state cannot be
            // changed here.
            if (readOnly) {
                Text(
                    if (isOpen.value) stringResource(MR.strings.settings_account_store_open) else stringResource(
                        MR.strings.settings_account_store_closed
                    ),
                    color = Color(0xFF434343),
                    fontSize = 15.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.regular,
                    letterSpacing = -0.32.sp,
                    lineHeight = 9.sp,

                    overflow = TextOverflow.Ellipsis
                )
            }
            else {
                SwitchUI(
                    isOpen.value,
                    stringResource(MR.strings.settings_account_store_open),
                    stringResource(MR.strings.settings_account_store_closed),
                    fontSize = 15.sp
                ) {
                    isOpen.value = !isOpen.value
                    // The callback gets a copy of storeHour with only isOpen changed. With no
                    // callback, the toggle is reset by the next recomposition.
                    onChangeConfig?.invoke(storeHour.copy(isOpen = isOpen.value))
                }
            }
        }
        // A closed day shows no time fields and no copy menu.
        if (isOpen.value) {
            Column(
                modifier = Modifier.padding(start = 20.dp)
            ){
                // Read-only rows show the formatted value in a read-only text field instead of a
                // dropdown. A null value shows as the text of null.toString().
                if (readOnly) {
                    Row(modifier = Modifier.width(120.dp)) {
                        ThemeTextField(
                            openSelectedValue.value.toString(),
                            height = 30.dp,
                            readOnly = true,
                            onValueChange = remember {
                                { openTextChanged(it) }
                            }
                        )
                    }
                }
                else{
                    // The select action is remembered keyed on onChangeConfig and storeHour, so it
                    // is rebuilt when either changes and never works from an older storeHour.
                    BasicDropDownList(
                        openSelectedValue.value,
                        stringResource(MR.strings.settings_account_store_opens_at),
                        26.dp,
                        120.dp,
                        itemHeight = 90.dp,
                        dropDownSize = 151.dp,
                        values = getHoursList(),
                        onValueSelectAction = remember(onChangeConfig, storeHour) {
                            { openTimeSelected(storeHour, closedSelectedValue, onChangeConfig, it) }
                        }
                    )
                }
            }
            Column(
                modifier = Modifier.padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 0.dp)
            )
            {
                Text(
                    stringResource(MR.strings.settings_account_store_to),
                    color = Color(0xFF434343),
                    fontSize = 17.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.regular,

                    lineHeight = 20.sp,

                    overflow = TextOverflow.Ellipsis
                )


            }
            Column(

            ) {
                if (readOnly) {
                    Row(modifier = Modifier.width(120.dp)) {
                        ThemeTextField(
                            closedSelectedValue.value.toString(),
                            height = 30.dp,
                            readOnly = true,
                            onValueChange = remember {
                                { closeTextChanged(it) }
                            }
                        )
                    }
                }
                else{
                    // This list is rebuilt on each composition. It stays empty while the opening
                    // hour or minutes are null, so no closing time is disabled then.
                    val disabledList = mutableListOf<StoreHourRow>()
                    if (storeHour.opensAtHour != null && storeHour.opensAtMinutes != null) {
                        // This encodes the opening time as an HHMM integer on a 24-hour scale. For
                        // example, 9:30 AM gives 930, 3:15 PM gives 1515 and 12:30 PM stays 1230,
                        // while AM hours are taken as they are.
                        val selectedTime = if (storeHour.opensAtMeridian == HourMeridianTypes.AM) {
                            "${storeHour.opensAtHour!!}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        }
                        else if(storeHour.opensAtHour != 12){
                            "${storeHour.opensAtHour!! + 12}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        }else{
                            "${storeHour.opensAtHour!!}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        }
                        for (hour in getHoursList()) {
                            // Each list entry uses the same HHMM encoding: AM hours as they are
                            // and every PM hour plus 12, so 5:00 PM gives 1700.
                            val time = if (hour.meridian == Meridian.AM) {
                                "${hour.hours}${format2Digits(hour.minutes)}".toInt()
                            } else {
                                "${hour.hours + 12}${format2Digits(hour.minutes)}".toInt()
                            }
                            // Only strictly earlier entries are disabled, so a closing time equal
                            // to the opening time stays selectable.
                            if (time < selectedTime ) {
                                disabledList.add(hour)
                            }
                        }
                    }

                    // This is keyed the same way as the opening list. Disabled entries also get
                    // their own item content through closeTimeItem.
                    BasicDropDownList(
                        closedSelectedValue.value,
                        stringResource(MR.strings.settings_account_store_closes_at),
                        26.dp,
                        120.dp,
                        dropDownSize = 151.dp,
                        itemHeight = 100.dp,
                        values = getHoursList(),
                        disabledList = disabledList,
                        customItemContent = { item: StoreHourRow, isSelectedItem: String -> closeTimeItem(disabledList, item, isSelectedItem) },
                        onValueSelectAction = remember(onChangeConfig, storeHour) {
                            { closeTimeSelected(onChangeConfig, storeHour, it) }
                        }
                    )
                }
            }

            // The copy menu is offered only when both times are set and the row is editable.
            if (openSelectedValue.value != null && closedSelectedValue.value != null && !readOnly) {
                Column(
                    modifier = Modifier.padding(start = 20.dp)
                ){

                    Row {

                        IconButtonUI(
                            onClick = remember {
                                { expanded.value = true }
                            },
                            image = "icons/copy-icon.svg",
                            hoverImage = "icons/copy-icon-hover.svg",
                            iconSize = 24.dp
                        )
                    }
                    Row {
                        DropdownMenu(
                            expanded = expanded.value,
                            modifier = Modifier
                                .background(color = Color.White),
                            onDismissRequest = remember {
                                {
                                    expanded.value = false
                                    dropDownDismissed.value = true
                                }
                            }
                        ) {

                            copyMenuContent(onCopyAll, storeHour, onCopy)
                        }
                    }
                }
            }
        }
    }
}
