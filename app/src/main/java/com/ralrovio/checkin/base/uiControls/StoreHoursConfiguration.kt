/*
 * Builds store-hours editor rows in Compose. Each row shows one day: its name, an open/closed
 * switch (plain text when read-only), opening and closing time pickers, and a copy menu for
 * sending the row's hours to other weekdays. StoreHoursConfiguration works on the server StoreHour
 * model and StoreHoursConfig on the core one. Both rebuild their displayed values from the passed
 * hour on every recomposition and report each edit only as a modified copy through onChangeConfig,
 * so an edit stays visible only if the caller passes that copy back in. Times are turned into HHMM
 * integers on a 24 hour clock so closing times before the opening time can be greyed out and
 * blocked in the shared BasicDropDownList picker. StoreHoursCopyRows keeps an "all" checkbox in
 * step with seven weekday checkboxes, and its clicks reach StoreHoursConfig's copy callbacks
 * through the private adapter functions.
 */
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
import com.adcentral.client.model.core.StoreHour as CoreStoreHour
import com.ralrovio.checkin.server.model.organization.StoreHourRow
import dev.icerock.moko.resources.compose.stringResource
import com.adcentral.client.model.core.HourMeridianTypes
import com.ralrovio.checkin.base.util.getHoursList
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.ui.input.pointer.PointerEventType
import com.ralrovio.checkin.base.compose.onPointerEvent
import androidx.compose.runtime.MutableState
import java.util.Calendar
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.ui.unit.Dp
import com.adcentral.client.model.core.StoreHourTypes
import com.ralrovio.checkin.server.model.organization.toHourMeridian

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
    // The day label comes from getDayString applied to the hour's day number.
    val day = getDayString(storeHour.day)
    // remember only keeps the same state objects across recompositions; their values are
    // overwritten from storeHour just below, so the parameter stays the source of truth.
    var isOpen = remember { mutableStateOf(storeHour.isOpen) }
    var openSelectedValue = remember { mutableStateOf<String?>(null) }
    var closedSelectedValue = remember { mutableStateOf<String?>(null) }
    var expanded = remember { mutableStateOf(false) }
    var dropDownDismissed = remember { mutableStateOf(false) }

    // A switch click flips isOpen locally, but every recomposition puts storeHour.isOpen back. The
    // flip lasts only if the caller feeds the copy it received through onChangeConfig back in as
    // storeHour.
    isOpen.value = storeHour.isOpen
    // A label is built only when both hour and minutes are set, as hour, colon, formatted minutes,
    // space, meridian; hour 9, minutes 30 and AM give "9:30 AM" when format2Digits yields "30". If
    // either part is null the label is null and the picker shows its hint.
    if (storeHour.opensAtHour != null && storeHour.opensAtMinutes != null) {
        openSelectedValue.value =
            "${storeHour.opensAtHour}:${format2Digits(storeHour.opensAtMinutes!!)} ${storeHour.opensAtMeridian}"
    } else
        openSelectedValue.value = null
    // The closing label follows the same rule as the opening one, using the closesAt fields.
    if (storeHour.closesAtHour != null && storeHour.closesAtMinutes != null) {
        closedSelectedValue.value =
            "${storeHour.closesAtHour}:${format2Digits(storeHour.closesAtMinutes!!)} ${storeHour.closesAtMeridian}"
    } else
        closedSelectedValue.value = null

    // The row lays out left to right: day name, switch, opening picker, "to" text, closing picker,
    // copy button.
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
            // In read-only mode the switch is replaced by a static open or closed label chosen
            // from the current isOpen value.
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
                // The click handler toggles the local state first, then reports a copy of
                // storeHour that differs only in isOpen, so the reported value is the new state.
                SwitchUI(
                    value = isOpen.value,
                    textOn = stringResource(MR.strings.settings_account_store_open),
                    textOff = stringResource(MR.strings.settings_account_store_closed),
                    textSize = 15.sp,
                    onClick = {
                        isOpen.value = !isOpen.value
                        onChangeConfig?.invoke(storeHour.copy(isOpen = isOpen.value))
                    })
            }
        }

        // The time pickers, the "to" text and the copy menu exist only while the day is open; a
        // closed day shows just its name and the switch.
        if (isOpen.value) {
            Column(
                modifier = Modifier.padding(start = 20.dp),
            ) {

                // Read-only mode shows the opening label in a read-only ThemeTextField whose
                // change handler does nothing.
                if (readOnly) {
                    Row(modifier = Modifier.width(120.dp)) {
                        ThemeTextField(
                            value = openSelectedValue.value.toString(),
                            label = "",
                            onValueChange = {},
                            readOnly = true,
                            height = 30.dp
                        )
                    }
                } else {
                    // The opening picker offers every entry of hoursList with none disabled.
                    // Choosing one clears the local closing label and reports the new opening time
                    // with closing hour and minutes set to null and closing meridian set to AM.
                    // After any change to the opening time, the closing time must be picked again.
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
                                    closesAtMeridian = Meridian.AM
                                )
                            )
                        }
                    )
                }
            }

            // The separator text between the two pickers.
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
                // Read-only mode shows the closing label the same way as the opening one.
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
                    // Times are disabled only when an opening time is known; without one, every
                    // closing entry can be picked.
                    if (storeHour.opensAtHour != null && storeHour.opensAtMinutes != null) {
                        // The opening time becomes an HHMM number: an AM hour is used as it is, a
                        // PM hour other than 12 gets 12 added, and 12 PM stays 12. So 5:30 PM
                        // becomes "17" + "30" = 1730, and 12:30 PM becomes 1230.
                        val selectedTime = if (storeHour.opensAtMeridian == Meridian.AM)
                            "${storeHour.opensAtHour!!}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        else if (storeHour.opensAtHour != 12)
                            "${storeHour.opensAtHour!! + 12}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        else
                            "${storeHour.opensAtHour!!}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        // Each list entry is encoded by the same rule, AM or hour 12 as it is and
                        // other hours plus 12, so both sides of the comparison are on one 24 hour
                        // scale.
                        hoursList.forEach {
                            val time = if (it.meridian == Meridian.AM || it.hours == 12)
                                "${it.hours}${format2Digits(it.minutes)}".toInt()
                            else
                                "${it.hours + 12}${format2Digits(it.minutes)}".toInt()
                            // The comparison is strict, so a closing time equal to the opening
                            // time stays pickable. With an opening time of 1730, the 5:00 PM entry
                            // (1700) is disabled while 5:30 PM (1730) and 6:00 PM (1800) are not.
                            if (time < selectedTime) {
                                disabledList.add(it)
                            }
                        }
                    }

                    // disabledItems makes the blocked entries unclickable inside
                    // BasicDropDownList, and itemContent greys them using the same list, so the
                    // blocked entries and the grey ones match. A pick reports only the three
                    // closing fields and leaves the opening time untouched.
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

            // Because both labels are derived from storeHour, the copy button appears only once
            // the caller has passed back an hour with both times set, and never in read-only mode.
            if (openSelectedValue.value != null && closedSelectedValue.value != null && !readOnly) {
                Column(
                    modifier = Modifier.padding(start = 20.dp)
                ) {
                    Row() {
                        // The icon only opens the menu by setting expanded; the menu closes
                        // through its dismiss request.
                        IconButtonUI(
                            onClick = { expanded.value = true },
                            icon = "icons/copy-icon.svg",
                            hoverIcon = "icons/copy-icon-hover.svg",
                            size = 24.dp
                        )
                    }

                    Row() {
                        // Dismissing the menu closes it and also records the dismissal in
                        // dropDownDismissed.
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
                                        // One click on the copy entry fires both callbacks in
                                        // turn, each with true: onCopy gets storeHour.day as its
                                        // Int argument, then onCopyAll gets the same hour.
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

// One store-hours row: the day label, the open and closed state, the open and close time fields and the copy menu.
@Composable
fun StoreHoursConfig(
    storeHour: CoreStoreHour,
    onChangeConfig: ((CoreStoreHour) -> Unit)? = null,
    onCopy: ((openEndForm: Boolean, numberOfCopies: Int, storeHour: CoreStoreHour) -> Unit)? = null,
    onCopyAll: ((openEndForm: Boolean, storeHour: CoreStoreHour) -> Unit)? = null,
    readOnly: Boolean = false
){

    // This row does the same job as StoreHoursConfiguration but for the core StoreHour model, with
    // its edits routed through the private helper functions further down.
    val day: String = getDayString(storeHour.day)
    // As above, the remembered states keep their identity across recompositions, while their
    // values are reset from storeHour on each pass.
    val isOpen = remember { mutableStateOf(storeHour.isOpen) }

    val openSelectedValue = remember { mutableStateOf<String?>(null) }
    val closedSelectedValue = remember { mutableStateOf<String?>(null) }
    val expanded = remember { mutableStateOf(false) }
    val dropDownDismissed = remember { mutableStateOf(false) }

    // The isOpen value passed in wins over any local toggle at each recomposition, so the caller
    // must feed the changed copy back in.
    isOpen.value = storeHour.isOpen

    // Same label rule as the other row: both hour and minutes must be present, otherwise null and
    // the picker hint shows.
    openSelectedValue.value = if (storeHour.opensAtHour != null && storeHour.opensAtMinutes != null) {
        "${storeHour.opensAtHour}:${format2Digits(storeHour.opensAtMinutes!!)} ${storeHour.opensAtMeridian}"
    }else{
        null
    }
    closedSelectedValue.value = if (storeHour.closesAtHour != null && storeHour.closesAtMinutes != null) {
        "${storeHour.closesAtHour}:${format2Digits(storeHour.closesAtMinutes!!)} ${storeHour.closesAtMeridian}"
    }else{
        null
    }

    Row(modifier = Modifier
        .padding(start = 0.dp, top = 2.dp, end = 0.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically) {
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
            // Read-only mode shows a static open or closed label instead of the switch.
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
                // The trailing lambda is the click handler: it toggles the local state, then
                // reports a copy of storeHour with the new isOpen.
                SwitchUI(
                    isOpen.value,
                    stringResource(MR.strings.settings_account_store_open),
                    stringResource(MR.strings.settings_account_store_closed),
                    textSize = 15.sp
                ) {
                    isOpen.value = !isOpen.value
                    onChangeConfig?.invoke(storeHour.copy(isOpen = isOpen.value))
                }
            }
        }
        // Everything after the switch is drawn only for an open day.
        if (isOpen.value) {
            Column(
                modifier = Modifier.padding(start = 20.dp)
            ){
                if (readOnly) {
                    Row(modifier = Modifier.width(120.dp)) {
                        // The do-nothing change handler is remembered, so the same lambda instance
                        // is passed on each recomposition.
                        ThemeTextField(
                            openSelectedValue.value.toString(),
                            height = 30.dp,
                            readOnly = true,
                            onValueChange = remember {
                                { _: String -> }
                            }
                        )
                    }
                }
                else{
                    // The opening picker lists getHoursList() with no disabled entries. Its
                    // onSelected lambda is remembered with onChangeConfig and storeHour as keys,
                    // so it is rebuilt whenever a new hour arrives; otherwise it would keep
                    // capturing the first hour and report stale copies through
                    // storeHoursConfigRowChanged.
                    BasicDropDownList(
                        openSelectedValue.value,
                        stringResource(MR.strings.settings_account_store_opens_at),
                        26.dp,
                        120.dp,
                        menuWidth = 90.dp,
                        menuHeight = 151.dp,
                        items = getHoursList(),
                        itemContent = { _, value -> Text(value) },
                        onSelected = remember(onChangeConfig, storeHour) {
                            { storeHoursConfigRowChanged(storeHour, closedSelectedValue, onChangeConfig, it) }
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
                                { _: String -> }
                            }
                        )
                    }
                }
                else{
                    // The list of disabled closing times is rebuilt on every recomposition from
                    // the current opening fields.
                    val disabledList = mutableListOf<StoreHourRow>()
                    if (storeHour.opensAtHour != null && storeHour.opensAtMinutes != null) {
                        // The opening meridian is checked against HourMeridianTypes.AM, and the
                        // same three-way rule as above gives an HHMM number; for example, 12:15 PM
                        // gives 1215.
                        val selectedTime = if (storeHour.opensAtMeridian == HourMeridianTypes.AM) {
                            "${storeHour.opensAtHour!!}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        }
                        else if(storeHour.opensAtHour != 12){
                            "${storeHour.opensAtHour!! + 12}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        }else{
                            "${storeHour.opensAtHour!!}${format2Digits(storeHour.opensAtMinutes!!)}".toInt()
                        }
                        for (hour in getHoursList()) {
                            // Each list entry uses the same HHMM encoding: AM hours and hour 12 as
                            // they are and other PM hours plus 12, so 5:00 PM gives 1700.
                            val time = if (hour.meridian == Meridian.AM || hour.hours == 12) {
                                "${hour.hours}${format2Digits(hour.minutes)}".toInt()
                            } else {
                                "${hour.hours + 12}${format2Digits(hour.minutes)}".toInt()
                            }
                            // A strict comparison keeps the opening time itself available as a
                            // closing time.
                            if (time < selectedTime ) {
                                disabledList.add(hour)
                            }
                        }
                    }

                    // Each entry is drawn through storeHoursConfigDisabledDdl, which receives the
                    // disabled list and the current closing label. onSelected is remembered with
                    // the same keys as the opening picker and forwards the chosen row to
                    // storeHoursConfigRowEdited.
                    BasicDropDownList(
                        closedSelectedValue.value,
                        stringResource(MR.strings.settings_account_store_closes_at),
                        26.dp,
                        120.dp,
                        menuHeight = 151.dp,
                        menuWidth = 100.dp,
                        items = getHoursList(),
                        disabledItems = disabledList,
                        itemContent = { item: StoreHourRow, _: String -> storeHoursConfigDisabledDdl(disabledList, item, closedSelectedValue.value) },
                        onSelected = remember(onChangeConfig, storeHour) {
                            { storeHoursConfigRowEdited(onChangeConfig, storeHour, it) }
                        }
                    )
                }
            }

            // The copy menu is offered only when both labels are present and the row is editable.
            if (openSelectedValue.value != null && closedSelectedValue.value != null && !readOnly) {
                Column(
                    modifier = Modifier.padding(start = 20.dp)
                ){

                    Row {

                        // The remembered click lambda captures the remembered expanded state
                        // object, so reusing the same lambda still opens this row's menu.
                        IconButtonUI(
                            onClick = remember {
                                { expanded.value = true }
                            },
                            icon = "icons/copy-icon.svg",
                            hoverIcon = "icons/copy-icon-hover.svg",
                            iconSize = 24.dp
                        )
                    }
                    Row {
                        // The dismiss handler is remembered the same way; it closes the menu and
                        // marks it as dismissed.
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

                            // The adapters drop one argument each. The copy-all lambda receives
                            // (day, flag), ignores the day and calls onCopyAll(flag, storeHour).
                            // The copy lambda receives (flag, fromDay, toDay), ignores fromDay and
                            // calls onCopy(flag, toDay, storeHour). So the caller's onCopy gets
                            // the ticked checkbox's Calendar day as its Int argument.
                            storeHoursConfigColumn(
                                { _, all -> onCopyAll?.invoke(all, storeHour) }, storeHour,
                                { all, _, toDay -> onCopy?.invoke(all, toDay, storeHour) })
                        }
                    }
                }
            }
        }
    }
}

// Draws one store-hours row, highlighted while the pointer hovers over it unless disabled.
@Composable
fun StoreHoursConfigurationDdlRow(
    item: StoreHourRow,
    selectedValue: String,
    isDisabled: Boolean
) {
    // Each menu row has its own hover flag, which the pointer Enter and Exit handlers below pass
    // to storeHoursDdlRowHoverOn and storeHoursDdlRowHoverOff.
    val selectionHover = remember { mutableStateOf(false) }
    // The row text is hour, colon, formatted minutes, space, meridian; hours 9, minutes 5 and PM
    // give "9:05 PM" when format2Digits pads to two digits.
    val textValue = "${item.hours}:${item.minutes.format2Digits()} ${item.meridian}"

    // The highlight colour is used only while the row is hovered and not disabled, so disabled
    // rows stay white under the pointer.
    Surface(
        shape = RoundedCornerShape(4.dp),
        contentColor = if(selectionHover.value && !isDisabled) Color(0xFFF0F2FF) else Color.White,
        color = if(selectionHover.value && !isDisabled) Color(0xFFF0F2FF) else Color.White,
        modifier = Modifier
            .onPointerEvent(PointerEventType.Enter){ storeHoursDdlRowHoverOn(selectionHover, this, it) }
            .onPointerEvent(PointerEventType.Exit){ storeHoursDdlRowHoverOff(selectionHover, this, it)}
    ) {
        // The drawing of the text is left to storeHoursDdlRowText, which gets the disabled flag,
        // this row's text and the currently selected label.
        storeHoursDdlRowText(isDisabled, textValue, selectedValue)
    }
}

// Copy section: a "copy" title, an "all" checkbox and one checkbox row per weekday.
@Composable
fun StoreHoursCopyRows(
    onCopyAll: (Boolean) -> Unit,
    onCopy: (Boolean, Int) -> Unit
) {
    // There are eight independent flags, one for "all" and one per weekday. All start unchecked
    // whenever this composable enters composition, so earlier ticks are not restored from any
    // stored hours.
    val checkAll = remember { mutableStateOf(false) }
    val checkMonday = remember { mutableStateOf(false) }
    val checkTuesday = remember { mutableStateOf(false) }
    val checkWednesday = remember { mutableStateOf(false) }
    val checkThursday = remember { mutableStateOf(false) }
    val checkFriday = remember { mutableStateOf(false) }
    val checkSaturday = remember { mutableStateOf(false) }
    val checkSunday = remember { mutableStateOf(false) }

    Row {
        // The title line of the copy section.
        Text(
            text =  stringResource(MR.strings.settings_account_store_copy),
            color = Color(0xFF434343),
            fontSize = 13.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight(500),
            fontFamily = Roboto.regular,
            letterSpacing = (-0.16).sp,
            lineHeight = 11.sp,
            overflow = TextOverflow.Ellipsis
        )
    }


    Row (
        modifier = Modifier
            .padding(top = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            // Clicking "all" flips it, copies the new value into all seven day flags and calls
            // onCopyAll once with that value. The per-day onCopy is not called for these bulk
            // changes.
            CheckboxUI  (
                checked = checkAll.value,
                size = 24.dp,
                onCheckedChange = {
                    checkAll.value = !checkAll.value
                    checkMonday.value = checkAll.value
                    checkTuesday.value = checkAll.value
                    checkWednesday.value = checkAll.value
                    checkThursday.value = checkAll.value
                    checkFriday.value = checkAll.value
                    checkSaturday.value = checkAll.value
                    checkSunday.value = checkAll.value
                    onCopyAll(checkAll.value)
                }
            )
        }
        Column {
            Text(
                text =  stringResource(MR.strings.settings_account_store_all),
                color = Color(0xFF434343),
                fontSize = 13.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.light,
                letterSpacing = (-0.16).sp,
                lineHeight = 11.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }

    // Each day row works the same way: flip that day's flag, report the new value with the day's
    // Calendar constant (MONDAY is 2 up to SATURDAY 7, SUNDAY 1), then recompute "all". Flipping
    // before reporting means onCopy sees the value now shown.
    StoreHoursCopyRow (
      day = Calendar.MONDAY,
        value = checkMonday.value
    ) {
       checkMonday.value = !checkMonday.value
       onCopy(checkMonday.value, Calendar.MONDAY)
       // The recompute happens after onCopy. Unticking any day clears "all", and ticking the last
       // unticked day sets it, without calling onCopyAll in either case.
       storeHoursCopyRowsAllIsChecked(
           checkAll = checkAll,
           checkMonday = checkMonday,
           checkTuesday = checkTuesday,
           checkWednesday = checkWednesday,
           checkThursday = checkThursday,
           checkFriday = checkFriday,
           checkSaturday = checkSaturday,
           checkSunday = checkSunday,
       )
    }

    // Tuesday reports Calendar.TUESDAY, which is 3.
    StoreHoursCopyRow (
        day = Calendar.TUESDAY,
        value = checkTuesday.value
    ) {
        checkTuesday.value = !checkTuesday.value
        onCopy(checkTuesday.value, Calendar.TUESDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }

    StoreHoursCopyRow (
        day = Calendar.WEDNESDAY,
        value = checkWednesday.value
    ) {
        checkWednesday.value = !checkWednesday.value
        onCopy(checkWednesday.value, Calendar.WEDNESDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }

    StoreHoursCopyRow (
        day = Calendar.THURSDAY,
        value = checkThursday.value
    ) {
        checkThursday.value = !checkThursday.value
        onCopy(checkThursday.value, Calendar.THURSDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }

    StoreHoursCopyRow (
        day = Calendar.FRIDAY,
        value = checkFriday.value
    ) {
        checkFriday.value = !checkFriday.value
        onCopy(checkFriday.value, Calendar.FRIDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }
    StoreHoursCopyRow (
        day = Calendar.SATURDAY,
        value = checkSaturday.value
    ) {
        checkSaturday.value = !checkSaturday.value
        onCopy(checkSaturday.value, Calendar.SATURDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }
    // Sunday reports Calendar.SUNDAY, which is 1, the one value that storeHoursConfigCopyHandler
    // handles in its own branch.
    StoreHoursCopyRow (
        day = Calendar.SUNDAY,
        value = checkSunday.value
    ) {
        checkSunday.value = !checkSunday.value
        onCopy(checkSunday.value, Calendar.SUNDAY)
        storeHoursCopyRowsAllIsChecked(
            checkAll = checkAll,
            checkMonday = checkMonday,
            checkTuesday = checkTuesday,
            checkWednesday = checkWednesday,
            checkThursday = checkThursday,
            checkFriday = checkFriday,
            checkSaturday = checkSaturday,
            checkSunday = checkSunday,
        )
    }

}

/**
 * The states are passed as MutableState rather than as values so that this function can write
 * checkAll.
 */
private fun storeHoursCopyRowsAllIsChecked(
    checkAll: MutableState<Boolean>,
    checkMonday: MutableState<Boolean>,
    checkTuesday: MutableState<Boolean>,
    checkWednesday: MutableState<Boolean>,
    checkThursday: MutableState<Boolean>,
    checkFriday: MutableState<Boolean>,
    checkSaturday: MutableState<Boolean>,
    checkSunday: MutableState<Boolean>,
) {
    // "all" is true only when all seven day flags are true; six ticked days and one unticked give
    // false.
    checkAll.value = checkMonday.value
            && checkTuesday.value
            && checkWednesday.value
            && checkThursday.value
            && checkFriday.value
            && checkSaturday.value
            && checkSunday.value
}

// Draws one day's checkbox and its day label.
@Composable
fun StoreHoursCopyRow(day: Int, value: Boolean, onCheck: () -> Unit) {

    // The day label comes from getDayString on the Calendar constant passed in.
    val dayString = getDayString(day)
    // The local checked state is overwritten from value on each recomposition. A click does not
    // change it here; it only calls onCheck, so the tick changes once the parent flips its flag
    // and recomposes this row.
    val checkedState = remember { mutableStateOf(value) }
    checkedState.value = value

    Row(verticalAlignment = Alignment.CenterVertically) {
        Column {
            CheckboxUI(
                checked = checkedState.value,
                size = 24.dp,
                onCheckedChange = {
                    onCheck()
                })
        }

        Column {
            Text(
                dayString,
                color = Color(0xFF434343),
                fontSize = 13.sp,
                fontStyle = FontStyle.Normal,
                fontFamily = Roboto.light,
                fontWeight = FontWeight(400),
                letterSpacing = -0.16.sp,
                lineHeight = 11.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Applies a newly picked opening time to the core model. It writes the openRegularHour,
 * openRegularMinutes and openRegularMeridian fields and, when needed, clears the closing time so
 * that opening never ends up after closing.
 */
private fun storeHoursConfigRowChanged(
    storeHour: CoreStoreHour,
    closedSelectedValue: MutableState<String?>,
    onChangeConfig: ((CoreStoreHour) -> Unit)?,
    storeHourRow: StoreHourRow
) {
    // Without a saved closing time there is nothing to compare against, and the else branch just
    // writes the opening fields.
    if (storeHour.closesAtHour != null && storeHour.closesAtMinutes != null) {
        // Times are compared as HHMM numbers on a 24 hour clock
        val selectedHour = if (storeHourRow.meridian.toHourMeridian() == HourMeridianTypes.AM || storeHourRow.hours == 12) "${storeHourRow.hours}${storeHourRow.minutes.format2Digits()}".toInt()
        else "${storeHourRow.hours + 12}${storeHourRow.minutes.format2Digits()}".toInt()
        // The saved closing time is encoded the same way, with AM and hour 12 as they are and
        // other PM hours plus 12; 5:00 PM gives 1700.
        val closeHour = if (storeHour.closesAtMeridian == HourMeridianTypes.AM || storeHour.closesAtHour == 12) "${storeHour.closesAtHour!!}${storeHour.closesAtMinutes!!.format2Digits()}".toInt()
        else "${storeHour.closesAtHour!! + 12}${storeHour.closesAtMinutes!!.format2Digits()}".toInt()
        // With a closing time of 1700, picking 6:00 PM (1800) clears the closing time, while
        // picking 5:00 PM (1700) keeps it, because the test is strict.
        if (selectedHour > closeHour) {
            // Opening after the closing time clears the closing time
            closedSelectedValue.value = null
            // Only closing hour and minutes are set to null here; the closing meridian keeps its
            // old value.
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
            // An opening time at or before the closing time leaves the closing fields as they are.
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


/**
 * Decides whether a closing menu entry is disabled and draws it; a null selected label is passed
 * on as an empty string.
 */
@Composable
private fun storeHoursConfigDisabledDdl(
    disabledList: List<StoreHourRow>,
    row: StoreHourRow,
    value: String?
) {
    // A match found with firstOrNull means the row equals an entry of the disabled list under
    // StoreHourRow's equality; no match gives null, and the row is drawn as enabled.
    val x = disabledList.firstOrNull { x -> x == row }
    StoreHoursConfigurationDdlRow(row, value ?: "", x != null)
}

/**
 * Writes only the three closing fields of the picked row into a copy of the hour. Ordering is not
 * checked here, because BasicDropDownList does not let disabled earlier entries be clicked.
 */
private fun storeHoursConfigRowEdited(onChangeConfig: ((CoreStoreHour) -> Unit)?, it: CoreStoreHour, row: StoreHourRow) {
    onChangeConfig?.invoke(
        it.copy(
            closesAtHour = row.hours,
            closesAtMinutes = row.minutes,
            closesAtMeridian = row.meridian.toHourMeridian()
        )
    )
}

/**
 * Hosts the copy checkboxes in a fixed 120 by 230 dp column and turns StoreHoursCopyRows' two
 * callbacks into the three- and two-argument forms expected by the row.
 */
@Composable
private fun storeHoursConfigColumn(
    onCopyAll: (Int, Boolean) -> Unit,
    storeHour: CoreStoreHour,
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
        // Both wrappers are remembered with the callback and the hour as keys, so they are rebuilt
        // whenever either changes and never call with an outdated hour.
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
        // The adapted callbacks go to StoreHoursCopyRows: copyAll for the "all" box and copy for
        // each weekday box.
        StoreHoursCopyRows(copyAll, copy)
    }
}

/**
 * Picks the from-day and to-day values for a single-day copy request.
 */
private fun storeHoursConfigCopyHandler(onCopy : (copyAll: Boolean, fromDay: Int, toDay: Int) -> Unit, storeHour: CoreStoreHour, copyAll: Boolean, toDay: Int) {
    // Calendar.SUNDAY is 1, so a Sunday tick sends the hour's full dayOfWeek and 1. Any other day
    // sends dayOfWeek minus 1 and the day itself; a Wednesday tick (4) sends onCopy(flag,
    // dayOfWeek - 1, 4). In StoreHoursConfig only the flag and the to-day reach the caller.
    if (toDay <= 1) {
        onCopy(copyAll, storeHour.dayOfWeek, 1 )
    } else {
        onCopy(copyAll, storeHour.dayOfWeek-1, toDay )
    }
}

/**
 * Forwards a copy-all request with the hour's dayOfWeek. Nothing is reported when no callback is
 * given or when the hour's type is EXCEPTION or HOLIDAY, although the checkboxes in
 * StoreHoursCopyRows still change.
 */
private fun storeHoursConfigCopyAllHandler(onCopyAll: ((toDay: Int, changeAll: Boolean) -> Unit)?, storeHour: CoreStoreHour, copyAll: Boolean) {
    if (onCopyAll == null) return
    if (storeHour.type == StoreHourTypes.EXCEPTION || storeHour.type == StoreHourTypes.HOLIDAY ) return
    onCopyAll(storeHour.dayOfWeek, copyAll)
}

// Bordered time picker of the store-hours rows: shows the selected time (or the hint) and opens a
// list of [items]; disabled items are drawn by [itemContent] but can't be picked.
@Composable
fun BasicDropDownList(
    selected: String?,
    hint: String,
    height: Dp,
    width: Dp,
    items: List<StoreHourRow>,
    disabledItems: List<StoreHourRow> = emptyList(),
    enabled: Boolean = true,
    menuHeight: Dp = 151.dp,
    menuWidth: Dp = width,
    borderColor: Color = Color(0xFFC1C1C1),
    itemContent: @Composable (row: StoreHourRow, value: String) -> Unit,
    onSelected: (StoreHourRow) -> Unit,
) {
    // Each picker keeps its own expanded flag, so several pickers in one row open and close
    // independently.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The bordered field is the only way to open the menu; with enabled false, clicks are
        // ignored and the menu stays closed.
        Row(
            modifier = Modifier.width(width).height(height)
                .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                .clickable(enabled = enabled) { expanded = true }
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The selected label is shown when present; otherwise the hint is shown in the lighter
            // colour. The weight lets the text take the free width so the arrow stays at the right
            // edge.
            Text(
                selected ?: hint,
                color = if (selected == null) Color(0xFFC1C1C1) else Color(0xFF434343),
                fontSize = 13.sp,
                fontFamily = Roboto.regular,
                maxLines = 1,
                modifier = Modifier.weight(1f)
            )
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null, tint = Color(0xFF777777))
        }
        // The menu height is capped at menuHeight, and a tap outside closes it without a
        // selection.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.width(menuWidth).heightIn(max = menuHeight).background(Color.White)
        ) {
            // The entries appear in list order. An entry found in disabledItems by equality is
            // still drawn but its click is disabled.
            items.forEach { row ->
                Box(modifier = Modifier.fillMaxWidth().clickable(enabled = row !in disabledItems) {
                    // The menu is closed before onSelected runs, so the caller always receives a
                    // pick from a menu that is already closing.
                    expanded = false
                    onSelected(row)
                }) {
                    // itemContent gets the row and its ready-made label, for example "5:30 PM",
                    // and is free to style or ignore the label.
                    itemContent(row, "${row.hours}:${row.minutes.format2Digits()} ${row.meridian}")
                }
            }
        }
    }
}
