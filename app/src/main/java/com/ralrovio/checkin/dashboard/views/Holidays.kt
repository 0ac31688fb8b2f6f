/*
 * Compose UI for a store's holiday settings: a bordered card whose header toggles an edit mode. In
 * that mode it shows a search bar, a form to add a holiday, the list of holidays with an editor
 * per row, and a delete confirmation popup. HolidaysComposable owns the hover, adding, editing and
 * selected-row states and passes them down as MutableState, so rows and forms change them in place
 * through holidayRowSelected, holidayRowDeleted and holidayRowSaved after forwarding to the
 * caller's onSave or onDelete. HolidayEditForm edits a private copy of the holiday and offers Save
 * when validateHoliday passes and no other holiday has the name. The remaining helpers draw
 * selectable list items and update a holiday held in a MutableState, with applyOpeningTime
 * clearing a closing time that falls before a newly picked opening time.
 */
package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.core.StoreHolidayHour
import com.adcentral.client.model.core.StoreHolidayHoursTypes
import com.adcentral.client.model.core.StoreHolidayTypes
import com.ralrovio.checkin.base.compose.onPointerEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.HourMeridianTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.format2Digits
import com.ralrovio.checkin.base.getHolidayDateString
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.ToggleComposable
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import com.ralrovio.checkin.base.compose.PopupUI
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.text.TextStyle
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.base.uiControls.SearchBarComposable
import com.ralrovio.checkin.model.CustomColors
import androidx.compose.material3.TextField
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.model.IntItem
import androidx.compose.ui.text.style.TextAlign
import com.ralrovio.checkin.base.uiControls.StoreHoursConfigurationDdlRow
import com.ralrovio.checkin.server.model.organization.Meridian
import com.ralrovio.checkin.server.model.organization.StoreHourRow
import com.ralrovio.checkin.server.model.organization.toHourMeridian
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.border
import com.ralrovio.checkin.base.user.uiControls.DropdownMenuCheckin
import com.ralrovio.checkin.base.user.uiControls.MenuDropdownOption

/**
 * Checks that a holiday has what its own type needs before HolidayEditForm enables Save: a
 * non-blank name, a date complete for FIXED or DYNAMIC, and all four time numbers when the hours
 * are SPECIAL. Fields that the chosen type does not use are ignored, so a FIXED holiday may still
 * carry an old week. Example: a FIXED holiday with month 12 and a null day fails, because the null
 * day is read as -1.
 */
private fun validateHoliday(holiday: StoreHolidayHour): Boolean {
    // isNotBlank rejects empty names and names made only of whitespace, such as "   ".
    val nameIsValid: Boolean = holiday.name.isNotBlank()

    // Both branches need a month above zero, and a missing day, week or weekday is mapped to -1,
    // so null fails the same test as zero or a negative value. Used as an expression, this when
    // must name every holiday type, so a new enum entry needs a branch here.
    val dateIsValid: Boolean = when (holiday.type) {
        StoreHolidayTypes.FIXED -> (holiday.month > 0) && (holiday.day ?: -1) > 0
        StoreHolidayTypes.DYNAMIC -> (holiday.month > 0)
                && (holiday.week ?: -1) > 0
                && (holiday.weekDay ?: -1) > 0
    }

    // USUAL and CLOSED need no times. For SPECIAL only the presence of the four numbers is
    // checked; the meridians and the order of opening and closing time are not looked at here.
    val hoursAreValid: Boolean = when (holiday.hoursType) {
        StoreHolidayHoursTypes.USUAL,
        StoreHolidayHoursTypes.CLOSED -> true

        StoreHolidayHoursTypes.SPECIAL -> holiday.opensAtHour != null
                && holiday.opensAtMinutes != null
                && holiday.closesAtHour != null
                && holiday.closesAtMinutes != null
    }

    // The result is true only when name, date and hours all pass.
    return nameIsValid && dateIsValid && hoursAreValid
}

// Card listing the store holidays; its border is highlighted while the pointer hovers over it.
@Composable
fun HolidaysComposable(
    isEditMode: Boolean,
    setEditMode: (Boolean) -> Unit,
    storeHolidays: List<StoreHolidayHour>,
    onSearch: (String) -> Unit,
    onSave: (StoreHolidayHour) -> Unit,
    onDelete: (Int) -> Unit
) {
    // Drives the border color below: set on pointer Enter and cleared on Exit.
    val holidayDetailsHover = remember { mutableStateOf(false) }
    // True while the add form above the list is open; set by the new-day button and reset by the
    // form's cancel and by a row's save or delete.
    val isAdding = remember { mutableStateOf(false) }
    // True while a row editor or the add form is open; a row shows its editor only when this is
    // true and its id matches id.
    val editing = remember { mutableStateOf(false) }
    // Id of the row being edited, or null when none; the list hands null to each row as 0.
    val id = remember { mutableStateOf<Int?>(null) }

    val shape = RoundedCornerShape(15.dp)
    // The border uses the accent color while hovered and grey otherwise, so the highlight follows
    // holidayDetailsHover on every recomposition.
    val stroke = BorderStroke(
        1.dp,
        if (holidayDetailsHover.value) Color(0xFF626FF5) else Color(0xFFC1C1C1)
    )

    // contentColor is white, so any text inside that sets no color of its own is drawn white.
    Surface(
        modifier = Modifier
            .onPointerEvent(PointerEventType.Enter) { holidayDetailsHover.value = true }
            .onPointerEvent(PointerEventType.Exit) { holidayDetailsHover.value = false },
        shape = shape,
        color = Color.White,
        contentColor = Color.White,
        border = stroke
    ) {
        // The same MutableState objects are handed down, so changes made by rows and forms deeper
        // in the tree recompose this card.
        holidaysComposableContent(
            isEditMode,
            isAdding,
            storeHolidays,
            setEditMode,
            id,
            editing,
            onSearch,
            onSave,
            onDelete
        )
    }
}

// Draws one row of the store holiday list: its name and date, its hours text, its edit or delete
// button and the delete confirmation. While the row is being edited, the editor is shown below it.
@Composable
fun holidayRowComposable(id: Int, holiday: StoreHolidayHour, editing: Boolean, storeHolidays: List<StoreHolidayHour>, onCancel: () -> Unit, onEdit: ((id: Int) -> Unit)? = null, onDelete: ((id: Int) -> Unit)? = null, onSave: (StoreHolidayHour) -> Unit) {
    // Working copy of the row's holiday, re-created when holiday.id changes; the edit, trash and
    // delete callbacks report its id.
    var holidayVal by remember(holiday.id) { mutableStateOf(holiday) }

    // Controls DeleteStoreHolidayAlert at the end of this function; set by the trash button and
    // cleared by either popup button.
    var showDeleteModal by remember { mutableStateOf(false) }
    // These hold time texts built from holidayVal, recomputed on every composition and passed to
    // HolidayEditForm.
    var openSelectedIndex by remember { mutableStateOf<String?>(null) }
    var closedSelectedIndex by remember { mutableStateOf<String?>(null) }

    // While this row is not the one being edited, the working copy is reset to the incoming
    // holiday, so updated list data shows up in the row.
    if (id != holiday.id) {
        holidayVal = holiday
    }

    // Joins the hour, ":", the format2Digits form of the minutes, a space and the meridian; the
    // text stays null unless both hour and minutes are set.
    if(holidayVal.opensAtHour != null && holidayVal.opensAtMinutes != null) {
        val opensHours = holidayVal.opensAtHour
        // holidayVal is a delegated property, so Kotlin cannot smart-cast the checked field and
        // needs the !!; nothing writes holidayVal between the check and this read.
        val opensMinutes = holidayVal.opensAtMinutes!!.format2Digits()
        openSelectedIndex = opensHours.toString() + ":" + opensMinutes + " " + holidayVal.opensAtMeridian
    } else {
        openSelectedIndex = null
    }
    // Same rule for the closing time: a missing closing hour or minutes leaves closedSelectedIndex
    // null.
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
            // A holiday with id 0 shows the new-holiday label instead of its name, and no date
            // line.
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
                    // All date fields are passed together with the type; which of them shape the
                    // text is decided inside getHolidayDateString.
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
                    // This reads the incoming holiday, not holidayVal, so the hours text keeps
                    // showing the list's values while the row is being edited.
                    val operatingHoursText = when (holiday.hoursType) {
                        StoreHolidayHoursTypes.USUAL -> stringResource(MR.strings.regular_hours)
                        StoreHolidayHoursTypes.SPECIAL -> {
                            // Hours and minutes are shown through format2Digits; each meridian
                            // prints "am" when it is AM and "pm" for any other value.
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

        // Rows other than the one being edited show the edit button; it reports holidayVal.id to
        // onEdit, which in the list opens this row's editor.
        if (id != holiday.id) {
            Column {
                IconButtonUI(action = { onEdit?.invoke(holidayVal.id) }, icon = "icons/edit-icon.svg", iconPressed = "icons/edit-icon.svg", hoverIcon = "icons/edit-icon-hover.svg", iconWidth = 32.dp, iconContentDescription = "", contentScale = ContentScale.Fit)
            }
        } else {
            // The edited row shows the trash button only while editing is on, and a holiday with
            // id 0 gets no trash button.
            if ((editing) && holiday.id != 0) {
                Column {
                    IconButtonUI(action = { showDeleteModal = true }, icon = "icons/trash.svg", hoverIcon = "icons/trash-hover.svg", iconWidth = 32.dp, iconContentDescription = "", contentScale = ContentScale.Fit)
                }
            }
        }
    }

    // The editor appears below the row only when editing is on and this row's id equals the
    // selected id passed by the list.
    ToggleComposable(toggle = (editing && id == holiday.id),) {
        // Current name as a TextFieldValue; HolidayEditForm starts from it when it is not empty.
        var name by remember { mutableStateOf(TextFieldValue(holidayVal.name)) }
        //STARTS DATE
        var selectedTab by remember { mutableStateOf<String?>(null) }
        // Localized labels for the two date types; their order fixes the map below, with the first
        // label meaning FIXED and the second DYNAMIC.
        var holidayDateTypes = mutableListOf<String>()
        holidayDateTypes.add(stringResource(MR.strings.fixed_day_and_month))
        holidayDateTypes.add(stringResource(MR.strings.fixed_week_and_day));
        // Passed as the form's radio labels; being non-empty, it replaces the form's built-in
        // English labels.
        var holidayTypeDateMap = mapOf<String, StoreHolidayTypes>(
            holidayDateTypes[0] to StoreHolidayTypes.FIXED,
            holidayDateTypes[1] to StoreHolidayTypes.DYNAMIC
        )

        // These selections start null and nothing here changes them, so each picker in
        // HolidayEditForm shows the holiday's value or its hint.
        var selectedDateType by remember { mutableStateOf<String?>(null) }
        var selectedMonth by remember { mutableStateOf<String?>(null) }
        var selectedDay by remember { mutableStateOf<String?>(null) }
        var selectedWeek by remember { mutableStateOf<String?>(null) }
        var selectedWeekDay by remember { mutableStateOf<String?>(null) }

        // Empty maps, so HolidayEditForm falls back to its own month and week lists.
        var monthValues by remember { mutableStateOf(mapOf<String, Int>()) }
        var weekValues by remember { mutableStateOf(mapOf<String, Int>()) }

        // Arguments are positional and must follow HolidayEditForm's parameter order; the row's
        // onCancel and onSave are passed through unchanged.
        HolidayEditForm(name, holidayVal, storeHolidays, holiday, holidayDateTypes, selectedDateType, selectedTab, holidayTypeDateMap, onCancel, monthValues, selectedMonth, selectedDay, selectedWeek, weekValues, selectedWeekDay, openSelectedIndex, onSave, closedSelectedIndex)
    }

    // Confirming reports holidayVal.id to onDelete and then hides the popup; cancelling only hides
    // it.
    if (showDeleteModal) {
        DeleteStoreHolidayAlert(
            onCancel = { showDeleteModal = false },
            onDelete = {
                onDelete?.invoke(holidayVal.id)
                showDeleteModal = false
            })
    }
}

/**
 * Wraps the delete confirmation in a 450 by 290 dp popup centered in a full-size column. The popup
 * stays visible for as long as the caller composes this function; its dismiss request does
 * nothing, so it goes away only when the caller reacts to onCancel or onDelete.
 */
@Composable
fun DeleteStoreHolidayAlert(
    onCancel: () -> Unit,
    onDelete: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        PopupUI(
            visible = true,
            onDismissRequest = {},
            height = 290.dp,
            width = 450.dp
        ) {
            DeleteStoreHolidayAlertPopup(
                onCancel = onCancel,
                onDelete = onDelete
            )
        }
    }
}

// Pointer handlers that mark the holiday details as hovered or not.
private fun onHolidayDetailsHover(holidayDetailsHover: MutableState<Boolean>): AwaitPointerEventScope.(PointerEvent) -> Unit =
    { holidayDetailsHover.value = true }

private fun onHolidayDetailsUnhover(holidayDetailsHover: MutableState<Boolean>): AwaitPointerEventScope.(PointerEvent) -> Unit =
    { holidayDetailsHover.value = false }

// Holidays screen content: the header with the edit and cross buttons and, in edit mode,
// the new-day button, the search bar, the add form and the list of holiday rows.
@Composable
private fun holidaysComposableContent(
    isEditMode: Boolean,
    isAdding: MutableState<Boolean>,
    storeHolidays: List<StoreHolidayHour>,
    setEditMode: (Boolean) -> Unit,
    id: MutableState<Int?>,
    editing: MutableState<Boolean>,
    onSearch: (String) -> Unit,
    onSave: (StoreHolidayHour) -> Unit,
    onDelete: (Int) -> Unit,
) {
    // Fixed 872 dp width with a 111 dp minimum height, so the card keeps its size outside edit
    // mode when only the header and subtitle show.
    Column(
        Modifier
            .width(872.dp)
            .defaultMinSize(minHeight = 111.dp),
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Column(Modifier.padding(start = 27.dp, top = 16.dp)) {
                Image(
                    painter = svgResource("icons/holiday-icon.svg"),
                    contentDescription = "",
                    modifier = Modifier.height(32.dp),
                )
            }
            Column(
                Modifier
                    .width(755.dp)
                    .height(36.dp)
                    .padding(start = 15.dp, top = 12.dp),
                Arrangement.Center,
            ) {
                Text(
                    stringResource(MR.strings.settings_account_holidays),
                    color = Color(0xFF000000),
                    fontSize = 20.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight(400),
                    fontFamily = Roboto.regular,
                    letterSpacing = (-0.1).sp,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Exactly one of the two buttons is composed: the edit icon turns edit mode on and the
            // cross turns it off, both through setEditMode, so the caller owns isEditMode.
            Column(modifier = Modifier.padding(top = 14.dp, end = 23.dp)) {
                if (!isEditMode) {
                    IconButtonUI(
                        action = { setEditMode(true) },
                        iconPath = "icons/edit-icon.svg",
                        hoverIconPath = "icons/edit-icon-hover.svg",
                        size = 32.dp,
                    )
                }
                if (isEditMode) {
                    IconButtonUI(
                        action = { setEditMode(false) },
                        iconPath = "icons/cross-grey-rounded.svg",
                        hoverIconPath = "icons/cross-grey-rounded-hover.svg",
                        size = 24.dp,
                    )
                }
            }
        }

        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 72.dp, top = 5.dp),
        ) {
            Text(
                stringResource(MR.strings.settings_account_holidays_sub),
                color = Color(0xFF767676),
                fontSize = 17.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight(400),
                fontFamily = Roboto.regular,
                letterSpacing = (-0.1).sp,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Search, add form and list are composed only in edit mode; outside it the card shows just
        // the header and subtitle.
        if (isEditMode) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 30.dp, top = 32.dp, end = 30.dp, bottom = 15.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.widthIn(min = 153.dp, max = 200.dp)) {
                    // Clearing id closes any open row editor before the add form opens; editing is
                    // set as well, and the form's cancel resets it.
                    BorderButton(
                        text = stringResource(MR.strings.holiday_new_day),
                        action = {
                            id.value = null
                            isAdding.value = true
                            editing.value = true
                        },
                        customColors = CustomColors(
                            fontFamily = Roboto.regular,
                            background = Color.White,
                            backgroundHover = Color(0xFFF7F8FC),
                            textColor = Color(0xFF434343),
                            fontSize = 16.sp,
                            lineHeight = 26.sp,
                        ),
                        backgroundBorder = Color(0xFF626FF5),
                    )
                }
                Column(modifier = Modifier.widthIn(min = 400.dp, max = 620.dp)) {
                    // Each text change goes straight to onSearch; nothing is filtered here, and
                    // the list shows whatever storeHolidays the caller passes back.
                    SearchBarComposable(
                        height = 46.dp,
                        width = 700.dp,
                        placeholder = stringResource(MR.strings.holiday_search_placeholder),
                        maxPopupWidth = 580.dp,
                        singleLine = true,
                        placeHolderStyle = TextStyle(
                            color = Color(0xFF434343),
                            fontSize = 14.sp,
                            fontStyle = FontStyle.Normal,
                            fontFamily = Roboto.light,
                            lineHeight = 18.sp,
                        ),
                        onValueChange = { text -> onSearch(text) },
                    )
                }
            }

            // The add form sits above the list and is shown while isAdding is true.
            ToggleComposable(
                toggle = isAdding.value,
                content = {
                    holidayAddForm(id, editing, storeHolidays, onSave, isAdding)
                },
            )

            // The empty-state picture and texts appear only when there are no holidays and no add
            // form is open; while adding with an empty list, the else branch runs and draws only
            // the divider.
            if (storeHolidays.isEmpty() && !isAdding.value) {
                Row(
                    Modifier
                        .padding(top = 32.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    Image(
                        painter = svgResource("images/store-holidays-empty.png"),
                        contentDescription = "",
                        contentScale = ContentScale.FillWidth,
                        modifier = Modifier.width(290.928.dp),
                    )
                }
                Row(
                    Modifier
                        .padding(top = 29.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        stringResource(MR.strings.no_holidays_created),
                        color = Color(0xFF282A31),
                        fontSize = 16.sp,
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight(600),
                        fontFamily = Roboto.bold,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Row(
                    Modifier
                        .padding(top = 8.dp, bottom = 56.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        stringResource(MR.strings.create_holiday_customers),
                        color = Color(0xFF767676),
                        fontSize = 17.sp,
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight(400),
                        fontFamily = Roboto.regular,
                        letterSpacing = (-0.1).sp,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            } else {
                Row(Modifier.fillMaxWidth().padding(horizontal = 30.dp)) {
                    HorizontalDivider(paddingValues = PaddingValues(top = 16.dp, bottom = 16.dp), thickness = 1.dp)
                }
                // One row and one divider per holiday. All rows share id and editing, so opening
                // one row's editor through holidayRowSelected closes any other. A row's cancel
                // clears id and editing but leaves isAdding as it is.
                storeHolidays.forEach { storeHoliday ->
                    holidayRowComposable(
                        id = id.value ?: 0,
                        holiday = storeHoliday,
                        editing = editing.value,
                        storeHolidays = storeHolidays,
                        onCancel = {
                            id.value = null
                            editing.value = false
                        },
                        onEdit = { holidayRowSelected(id, editing, it) },
                        onDelete = { holidayRowDeleted(onDelete, id, editing, isAdding, it) },
                        onSave = { holidayRowSaved(onSave, id, editing, isAdding, it) },
                    )
                    Row {
                        HorizontalDivider(
                            paddingValues = PaddingValues(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 16.dp),
                            thickness = 1.dp,
                        )
                    }
                }
            }
        }
    }
}

// Edit callbacks for the fields of a holiday row.
private fun setHolidayName(row: MutableState<StoreHolidayHour>, it: String) {
    // copy leaves every other field unchanged; assigning the new instance to row.value is what
    // makes readers of the state recompose.
    row.value = row.value.copy(name = it)
}

// Validation errors on the name field are ignored.
private fun onHolidayNameError(it: ErrorStatus) {
}

// Draws one selectable item; the surface is highlighted while the pointer hovers over it.
@Composable
private fun HolidayRowItem(row: MutableState<StoreHolidayHour>, item: IntItem, label: String) {
    // Hover flag for this item only; set on Enter and cleared on Exit, it picks the light
    // highlight background and content color.
    val pressed = remember { mutableStateOf(false) }
    Row {
        Surface(
            modifier = Modifier
                .pointerHoverIcon(PointerIcon.Hand)
                .onPointerEvent(PointerEventType.Enter) { pressed.value = true }
                .onPointerEvent(PointerEventType.Exit) { pressed.value = false },
            shape = RoundedCornerShape(8.dp),
            color = if (pressed.value) Color(0xFFF0F1FC) else Color.White,
            contentColor = if (pressed.value) Color(0xFFF0F1FC) else Color.White,
            elevation = 0.dp
        ) {
            // Delegates to the two-argument overload, which draws the text.
            HolidayRowItem(row, item)
        }
    }
}

/**
 * Lays out one option's text in a padded column that fills the item; the color reads
 * row.value.week, so the options recolor whenever the week in the shared state changes.
 */
@Composable
private fun HolidayRowItem(row: MutableState<StoreHolidayHour>, item: IntItem) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 7.5.dp, top = 9.5.dp, end = 7.5.dp, bottom = 9.5.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // The currently selected week is highlighted
        Text(
            text = item.text,
            modifier = Modifier.padding(start = 8.dp),
            color = if(row.value.week == null || row.value.week != item.id) Color(0xFF4D4D4D)
            else Color(0xFF626FF5),
            fontSize = 14.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.regular, textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis, maxLines = 1
        )
    }
}
/**
 * Stores the option's id as the week: an option with id 2 sets week to 2 and keeps every other
 * field.
 */
private fun selectHolidayWeek(row: MutableState<StoreHolidayHour>, item: IntItem) {
    row.value = row.value.copy(week = item.id)
}

// Draws a single holiday row: a disabled row gets a plain surface, and an
// enabled row gets a surface that highlights while the pointer hovers over it.
@Composable
fun holidayRowContent(
    disabledItems: List<IntItem>,
    row: MutableState<Any?>,
    item: IntItem,
    over: String
) {
    // Membership uses IntItem equality through contains; a listed item is drawn greyed with the
    // used label and gets no hover handlers.
    if (disabledItems.contains(item)) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val shape = RoundedCornerShape(8.dp)
            val background = Color(0xFFFFFFFF)
            val contentColor = Color(0xFFFFFFFF)
            Surface(
                shape = shape,
                color = background,
                contentColor = contentColor,
                elevation = 0.dp
            ) {
                holidayRowContent(item)
            }
        }
    } else {
        // Remembered per item so the highlight survives recomposition; only the enabled branch
        // needs it.
        val focused = remember { mutableStateOf(false) }
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val shape = RoundedCornerShape(8.dp)
            val background = if (focused.value) Color(0xFFF0F1FC) else Color(0xFFFFFFFF)
            val contentColor = if (focused.value) Color(0xFFF0F1FC) else Color(0xFFFFFFFF)
            // The handler lambdas are remembered, so the same instances are reused on each
            // recomposition; capturing focused once is enough because it is itself remembered.
            Surface(
                modifier = Modifier
                    .pointerHoverIcon(PointerIcon.Hand)
                    .onPointerEvent(PointerEventType.Enter, onEvent = remember<AwaitPointerEventScope.(PointerEvent) -> Unit> {
                        { setFocusedOnPress(focused, it) }
                    })
                    .onPointerEvent(PointerEventType.Exit, onEvent = remember<AwaitPointerEventScope.(PointerEvent) -> Unit> {
                        { clearFocusedOnRelease(focused, it) }
                    }),
                shape = shape,
                color = background,
                contentColor = contentColor,
                elevation = 0.dp
            ) {
                // The cast is unchecked because of generic erasure: it succeeds for any state, and
                // a value that is not a StoreHolidayHour fails only when HolidayRowItem reads its
                // week. Callers must pass a state holding a StoreHolidayHour.
                @Suppress("UNCHECKED_CAST") HolidayRowItem(row as MutableState<StoreHolidayHour>, item)
            }
        }
    }
}

// Lays out one holiday row: the item's text on the left and a "used" label with a lock icon on the right.
@Composable
private fun holidayRowContent(item: IntItem) {
    // SpaceBetween puts the item text at the start and the used label with the lock icon at the
    // end of the full width.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = 7.5.dp,
                top = 9.5.dp,
                end = 7.5.dp,
                bottom = 9.5.dp
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column {
            // Both texts use the same grey, which sets a used item apart from the darker enabled
            // options.
            Text(
                text = item.text,
                modifier = Modifier.padding(
                    start = 8.dp
                ),
                fontSize = 14.sp,
                color = Color(0XFFC1C1C1),
                fontWeight = FontWeight(500),
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Left,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        Column(
            modifier = Modifier.padding(
                start = 8.dp
            )
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = stringResource(MR.strings.used),
                        modifier = Modifier.padding(
                            start = 8.dp
                        ),
                        fontSize = 14.sp,
                        color = Color(0XFFC1C1C1),
                        fontWeight = FontWeight(500),
                        fontFamily = Roboto.regular,
                        textAlign = TextAlign.Left,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Column {
                    Image(
                        painter = svgResource("icons/lock.svg"),
                        contentDescription = "",
                        modifier = Modifier.width(16.dp).height(16.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }

    }
}

/**
 * Enter handler for the highlight in holidayRowContent; the event itself is not read.
 */
private fun AwaitPointerEventScope.setFocusedOnPress(
    focused: MutableState<Boolean>,
    it: PointerEvent
) {
    focused.value = true
}

/**
 * Exit handler paired with setFocusedOnPress; it only clears the flag.
 */
private fun AwaitPointerEventScope.clearFocusedOnRelease(
    focused: MutableState<Boolean>,
    it: PointerEvent
) {
    focused.value = false
}

/**
 * Text of one weekday option, drawn in the accent color when its id equals the holiday's weekDay;
 * a null weekDay equals no id, so then no option is marked.
 */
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

/**
 * Stores the picked option's id as weekDay; for example id 5 gives weekDay 5, leaving every other
 * field as it was.
 */
private fun selectWeekDay(row: MutableState<StoreHolidayHour>, it: IntItem) {
    row.value = row.value.copy(
        weekDay = it.id
    )
}

/**
 * Sets the opening time from a picked hour row. With no closing time it is stored directly;
 * otherwise both times become comparable numbers and a closing time earlier than the new opening
 * time is cleared. Example: with closing at 5:00 PM (1700), picking 9:30 PM (2130) clears the
 * closing hour and minutes, while picking 4:00 PM (1600) keeps them. Equal times keep the closing
 * time.
 */
private fun applyOpeningTime(
    row: MutableState<StoreHolidayHour>, closedSelectedValue: MutableState<StoreHourRow?>,
    it: StoreHourRow
) {
    // Either missing closing field leaves nothing to compare against.
    if (row.value.closesAtHour == null || row.value.closesAtMinutes == null) {
        row.value = row.value.copy(
            opensAtHour = it.hours,
            opensAtMinutes = it.minutes,
            opensAtMeridian = it.meridian.toHourMeridian()
        )
    } else {
        // Times are compared as HHMM integers, with 12 added to PM hours other than 12. For example,
        // 3:05 PM gives "15" + "05" = 1505, 12:30 PM gives 1230 and 9:30 AM gives 930.
        val selectedItem = if (it.meridian == Meridian.AM || it.hours == 12) {
            "${it.hours}${format2Digits(value = it.minutes)}".toInt()
        } else {
            "${it.hours + 12}${format2Digits(value = it.minutes)}".toInt()
        }

        // The closing side uses the same number rule; the !! calls hold because the first branch
        // already took a null closing hour or minutes.
        val compareTime = if (row.value.closesAtMeridian == HourMeridianTypes.AM || row.value.closesAtHour == 12) {
            "${row.value.closesAtHour!!}${format2Digits(value = row.value.closesAtMinutes!!)}".toInt()
        } else {
            "${row.value.closesAtHour!! + 12}${format2Digits(value = row.value.closesAtMinutes!!)}".toInt()
        }

        // An opening time after the closing time clears the closing selection.
        if (selectedItem > compareTime) {
            // The caller's closing selection is cleared together with the closing hour and
            // minutes; closesAtMeridian is kept.
            closedSelectedValue.value = null
            row.value = row.value.copy(
                opensAtHour = it.hours,
                opensAtMinutes = it.minutes,
                opensAtMeridian = it.meridian.toHourMeridian(),
                closesAtHour = null,
                closesAtMinutes = null
            )
        } else {
            // The opening time is not after the closing time, so the closing fields stay.
            row.value = row.value.copy(
                opensAtHour = it.hours,
                opensAtMinutes = it.minutes,
                opensAtMeridian = it.meridian.toHourMeridian()
            )
        }
    }
}

/**
 * One row of an hour dropdown: disabled when an equal row is in disabledList, and shown against
 * value, with null passed on as an empty string.
 */
@Composable
private fun disabledTimeDropdownRow(
    disabledList: List<StoreHourRow>,
    row: StoreHourRow,
    value: String?,
) {
    // find returns the first equal element or null, so this is true exactly when disabledList
    // contains row.
    val isDisabled = if (disabledList.find { x -> x == row } != null) {
        true
    } else {
        false
    }

    StoreHoursConfigurationDdlRow(item = row, selectedValue = value ?: "", isDisabled = isDisabled)
}

/**
 * Sets the closing time with no comparison against the opening time; in this file that check
 * happens only in applyOpeningTime.
 */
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

/**
 * Adapts callbacks that take the whole holiday to holidayRowComposable, whose callbacks receive an
 * id; that id is ignored and the captured holiday is passed instead.
 */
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
        onEdit = { onEdit(holiday) },
        onDelete = { onDelete(holiday) },
        onCancel = onCancel,
        onSave = onSave
    )
}

// Content of the store holiday delete confirmation popup:
// the trash icon, the confirmation text and the cancel and delete buttons.
@Composable
private fun ColumnScope.DeleteStoreHolidayAlertPopup(
    onCancel: () -> Unit, onDelete: () -> Unit
) {
    // Fills the popup and centers the icon, title and buttons both ways.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.padding(bottom = 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Image(
                painter = svgResource("images/trash-blue.png"),
                modifier = Modifier.height(48.dp),
                contentDescription = "",
                contentScale = ContentScale.FillHeight,
            )
        }

        // Title row.
        Row(
            modifier = Modifier.padding(start = 78.dp, end = 78.dp, bottom = 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // minLines = 2 keeps the title two lines tall even for a short text, so the buttons
            // stay in place.
            Text(
                text = stringResource(MR.strings.sure_delete_holiday),
                modifier = Modifier.padding(5.dp),
                color = Color(0xFF434343),
                fontSize = 21.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                textAlign = TextAlign.Center,
                minLines = 2
            )
        }

        // Button row.
        Row(
            modifier = Modifier.padding(5.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The remembered wrapper is rebuilt only when a different onCancel instance arrives.
            BorderButton(
                text = stringResource(MR.strings.cancel),
                customColors = CustomColors(
                    fontFamily = Roboto.regular,
                    textColor = Color(0xFF434343),
                    fontSize = 17.sp,
                    lineHeight = 26.sp,
                ),
                onClick = remember(onCancel) { { onCancel() } },
                modifier = Modifier
                    .width(160.dp)
                    .height(50.dp)
                    .padding(5.dp),
                cornerRadius = 10.dp,
            )

            // Same keyed wrapper for onDelete; this button does not close the popup itself, that
            // is left to the caller's onDelete.
            BorderButton(
                text = stringResource(MR.strings.delete),
                customColors = CustomColors(
                    fontFamily = Roboto.regular,
                    textColor = Color(0xFF434343),
                    fontSize = 17.sp,
                    lineHeight = 26.sp,
                ),
                onClick = remember(onDelete) { { onDelete() } },
                modifier = Modifier
                    .width(170.dp)
                    .height(50.dp)
                    .padding(5.dp),
                cornerRadius = 10.dp,
            )
        }
    }
}

// Row callbacks of the holiday list: selecting a row opens its editor; deleting or saving closes
// the editor and the add form.
private fun holidayRowSelected(id: MutableState<Int?>, editing: MutableState<Boolean>, it: Int) {
    // id picks which row shows its editor and editing turns the editor on; a row opened before
    // closes because it no longer matches id.
    id.value = it
    editing.value = true
}

private fun holidayRowDeleted(onDelete: (Int) -> Unit, id: MutableState<Int?>, editing: MutableState<Boolean>, isAdding: MutableState<Boolean>, it: Int) {
    // The caller's onDelete runs first, then the shared state is reset, so no editor or add form
    // stays open on the removed holiday.
    onDelete(it)
    id.value = null
    editing.value = false
    isAdding.value = false
}

private fun holidayRowSaved(onSave: (StoreHolidayHour) -> Unit, id: MutableState<Int?>, editing: MutableState<Boolean>, isAdding: MutableState<Boolean>, it: StoreHolidayHour) {
    // Same order as delete: the caller receives the holiday, then the editor and the add form
    // close.
    onSave(it)
    id.value = null
    editing.value = false
    isAdding.value = false
}

// Form of a new holiday, shown above the list while adding.
@Composable
private fun holidayAddForm(
    id: MutableState<Int?>,
    editing: MutableState<Boolean>,
    storeHolidays: List<StoreHolidayHour>,
    onSave: (StoreHolidayHour) -> Unit,
    isAdding: MutableState<Boolean>,
) {
    // A blank holiday, remembered so the form keeps the same object across recompositions; it is
    // passed both as holidayVal and as holiday, so the form's edited copy is keyed by its id.
    val holiday = remember { StoreHolidayHour() }
    // Positional arguments: an empty name, empty label list and maps, and null selections make
    // HolidayEditForm use the holiday's own name and its default labels. Cancel closes the form
    // and turns editing off; save goes through holidayRowSaved, which also clears id.
    HolidayEditForm(
        TextFieldValue(""), holiday, storeHolidays, holiday, emptyList(), null, null, emptyMap(),
        { isAdding.value = false; editing.value = false }, emptyMap(), null, null, null, emptyMap(), null, null,
        { holidayRowSaved(onSave, id, editing, isAdding, it) }, null,
    )
}

/**
 * Editor of one holiday: name, date (day and month, or the n-th weekday of a month), and hours
 * (usual, special with open and close times, or closed). Save is offered once validateHoliday
 * passes and no other holiday has the same name.
 */
@Composable
private fun HolidayEditForm(
    name: TextFieldValue,
    holidayVal: StoreHolidayHour,
    storeHolidays: List<StoreHolidayHour>,
    holiday: StoreHolidayHour,
    holidayDateTypes: List<String>,
    selectedDateType: String?,
    selectedTab: String?,
    holidayTypeDateMap: Map<String, StoreHolidayTypes>,
    onCancel: () -> Unit,
    monthValues: Map<String, Int>,
    selectedMonth: String?,
    selectedDay: String?,
    selectedWeek: String?,
    weekValues: Map<String, Int>,
    selectedWeekDay: String?,
    openSelectedIndex: String?,
    onSave: (StoreHolidayHour) -> Unit,
    closedSelectedIndex: String?,
) {
    // The edited copy is remembered per holiday.id, so opening another holiday starts fresh from
    // it, while recompositions with the same id keep unsaved changes. A non-empty name argument
    // wins; an empty one keeps holidayVal's name.
    var edited by remember(holiday.id) { mutableStateOf(holidayVal.copy(name = name.text.ifEmpty { holidayVal.name })) }
    // Built-in English labels, used when the caller passes an empty map as holidayAddForm does.
    val typeLabels = holidayTypeDateMap.ifEmpty { mapOf("Day and month" to StoreHolidayTypes.FIXED, "Week and day" to StoreHolidayTypes.DYNAMIC) }
    // Keeps only digits, takes at most two and parses them: "a1b2c3" becomes "12" and so 12, while
    // an empty or digit-free field gives null, which clears that field. Callers then clamp the
    // number to their range.
    fun number(text: String) = text.filter(Char::isDigit).take(2).toIntOrNull()
    // Looks for another holiday, by a different id, whose stored name equals the trimmed edited
    // name ignoring case. Example: with "Christmas" in the list, typing "christmas " marks the
    // field as an error and disables Save.
    val nameTaken = storeHolidays.any { it.id != edited.id && it.name.equals(edited.name.trim(), ignoreCase = true) }
    // The holiday card draws its content white (contentColor): the typed text is drawn dark.
    val fieldColors = androidx.compose.material.TextFieldDefaults.outlinedTextFieldColors(textColor = Color(0xFF434343))
    Column(Modifier.padding(horizontal = 30.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each keystroke replaces edited with a copy; the name stays untrimmed while typing and is
        // trimmed only on save.
        androidx.compose.material.OutlinedTextField(value = edited.name, onValueChange = { edited = edited.copy(name = it) }, label = { Text("Name") }, isError = nameTaken, singleLine = true, colors = fieldColors)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // One radio per label; switching type changes only type, so a day, week or weekday
            // entered before stays in edited and is sent with the save.
            typeLabels.forEach { (label, type) ->
                androidx.compose.material.RadioButton(selected = edited.type == type, onClick = { edited = edited.copy(type = type) })
                Text(label, modifier = Modifier.padding(end = 16.dp), color = Color(0xFF434343))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Fallback months map each English full month name to its number, for example "March"
            // to 3; the holiday's month picks the shown label.
            HolidayValueDropdown(monthValues.ifEmpty { (1..12).associateBy { java.time.Month.of(it).getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US) } }, edited.month, selectedMonth, "Month") { edited = edited.copy(month = it) }
            if (edited.type == StoreHolidayTypes.FIXED) {
                // Day is clamped to 1..31: typing 45 stores 31 and typing 0 stores 1.
                androidx.compose.material.OutlinedTextField(value = edited.day?.toString().orEmpty(), onValueChange = { edited = edited.copy(day = number(it)?.coerceIn(1, 31)) }, label = { Text("Day") }, modifier = Modifier.width(100.dp), singleLine = true, colors = fieldColors)
            } else {
                // Week 5 is the month's last such weekday; weekdays count from Monday (1), as getHolidayDateString reads them.
                HolidayValueDropdown(weekValues.ifEmpty { mapOf("First" to 1, "Second" to 2, "Third" to 3, "Fourth" to 4, "Last" to 5) }, edited.week, selectedWeek, "Week") { edited = edited.copy(week = it) }
                // Maps each English weekday name to its java.time number, for example "Sunday" to
                // 7.
                HolidayValueDropdown(java.time.DayOfWeek.entries.associate { it.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US) to it.value }, edited.weekDay, selectedWeekDay, "Weekday") { edited = edited.copy(weekDay = it) }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // One radio per hours type, labelled from the enum name with only the first letter
            // upper case, so SPECIAL shows "Special".
            StoreHolidayHoursTypes.entries.forEach { type ->
                androidx.compose.material.RadioButton(selected = edited.hoursType == type, onClick = { edited = edited.copy(hoursType = type) })
                Text(type.name.lowercase().replaceFirstChar(Char::uppercase), modifier = Modifier.padding(end = 16.dp), color = Color(0xFF434343))
            }
        }
        // Time fields appear only for SPECIAL; choosing USUAL or CLOSED hides them but keeps any
        // times already in edited.
        if (edited.hoursType == StoreHolidayHoursTypes.SPECIAL) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Hours are clamped to 1..12 and minutes to 0..59, so typed "15" hours become 12
                // and "75" minutes become 59.
                androidx.compose.material.OutlinedTextField(value = edited.opensAtHour?.toString().orEmpty(), onValueChange = { edited = edited.copy(opensAtHour = number(it)?.coerceIn(1, 12)) }, label = { Text("Opens h") }, modifier = Modifier.width(90.dp), singleLine = true, colors = fieldColors)
                androidx.compose.material.OutlinedTextField(value = edited.opensAtMinutes?.toString().orEmpty(), onValueChange = { edited = edited.copy(opensAtMinutes = number(it)?.coerceIn(0, 59)) }, label = { Text("min") }, modifier = Modifier.width(80.dp), singleLine = true, colors = fieldColors)
                // Flips between AM and PM, with any value other than AM becoming AM; the button
                // shows the enum name.
                androidx.compose.material.TextButton(onClick = { edited = edited.copy(opensAtMeridian = if (edited.opensAtMeridian == HourMeridianTypes.AM) HourMeridianTypes.PM else HourMeridianTypes.AM) }) { Text(edited.opensAtMeridian.name) }
                androidx.compose.material.OutlinedTextField(value = edited.closesAtHour?.toString().orEmpty(), onValueChange = { edited = edited.copy(closesAtHour = number(it)?.coerceIn(1, 12)) }, label = { Text("Closes h") }, modifier = Modifier.width(90.dp), singleLine = true, colors = fieldColors)
                androidx.compose.material.OutlinedTextField(value = edited.closesAtMinutes?.toString().orEmpty(), onValueChange = { edited = edited.copy(closesAtMinutes = number(it)?.coerceIn(0, 59)) }, label = { Text("min") }, modifier = Modifier.width(80.dp), singleLine = true, colors = fieldColors)
                androidx.compose.material.TextButton(onClick = { edited = edited.copy(closesAtMeridian = if (edited.closesAtMeridian == HourMeridianTypes.AM) HourMeridianTypes.PM else HourMeridianTypes.AM) }) { Text(edited.closesAtMeridian.name) }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cancel sends nothing from edited; the caller decides what to close.
            androidx.compose.material.TextButton(onClick = onCancel) { Text(stringResource(MR.strings.cancel)) }
            // Save sends a copy with the trimmed name; it is enabled only when validateHoliday
            // accepts edited and the name is not taken, so a blank name or a missing special time
            // keeps it disabled.
            androidx.compose.material.Button(onClick = { onSave(edited.copy(name = edited.name.trim())) }, enabled = validateHoliday(edited) && !nameTaken) { Text("Save") }
        }
    }
}

// Bordered picker of the holiday form: shows the label of [value] in [values] (label to number), else [selected], else [hint]; a click lists [values].
@Composable
private fun HolidayValueDropdown(values: Map<String, Int>, value: Int?, selected: String?, hint: String, onSelect: (Int) -> Unit) =
    DropdownMenuCheckin(values.map { (label, number) -> MenuDropdownOption(text = label, onClick = { onSelect(number) }) }) {
        // Reverse lookup by number; with duplicate numbers the first label wins. A null or
        // unmatched value, such as month 0, falls back to selected and then to hint. it is the
        // Modifier that DropdownMenuCheckin passes to this content, extended with width, border
        // and padding.
        Text(values.entries.firstOrNull { e -> e.value == value }?.key ?: selected ?: hint, it.width(150.dp).border(1.dp, Color(0xFFC1C1C1), RoundedCornerShape(4.dp)).padding(16.dp), color = Color(0xFF434343))
    }
