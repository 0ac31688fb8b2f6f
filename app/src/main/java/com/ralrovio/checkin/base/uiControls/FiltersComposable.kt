/*
 * Builds Compose filter controls: a date-filter dropdown with preset periods and an optional
 * from/to range, date fields that open a calendar picker, and checkbox dropdowns for picking items
 * or statuses. The public composables take the current selection as parameters and report changes
 * through callbacks, keeping only UI state such as open, focused, hovered and search text in
 * remembered MutableState holders, so what they show follows what the caller passes back. The date
 * field is layered: DateField owns the picker flag and the date text, DateFieldBody adds the
 * bordered focusable surface, and DateFieldContent draws the text and icons, all three reading and
 * writing the same holders. The dropdowns anchor a DropdownMenu to a bordered Surface, and two of
 * them also keep a dismissed flag so the click that closed the menu does not reopen it. Small
 * private helpers update the passed holders from pointer and focus events.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.datetime.Instant
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.unit.Dp
import com.ralrovio.checkin.base.compose.DatePicker
import com.ralrovio.checkin.base.toDateString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.material.Icon
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.res.painterResource
import com.ralrovio.checkin.model.DdlItem
import androidx.compose.material.Checkbox
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.SpanStyle
import dev.icerock.moko.resources.PluralsResource
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.formatBasic
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import com.ralrovio.checkin.base.compose.BoxWithScrollBarComposable
import androidx.compose.foundation.layout.width
import androidx.compose.material.IconButton
import com.ralrovio.checkin.base.util.formatToDateString
import com.ralrovio.checkin.base.util.formatInstant
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MenuAnchorType
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.Card

/**
 * Two stacked DateFields, labelled from and to, each forwarding a picked or reset date to its own
 * callback, with either a red error line or a 15dp spacer below them, so the space under the
 * fields is filled in both cases.
 */
@Composable
fun DateRangeFilterComposable(fromDate: Instant?, toDate: Instant?, onFromChange: (Instant?) -> Unit, onToChange: (Instant?) -> Unit, errorMessage: String) {
    val from = mutableStateOf(fromDate)
    val to = mutableStateOf(toDate)

    Column(
        Modifier.padding(start = 15.dp, top = 20.dp, end = 15.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.height(40.dp).weight(1.5f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The From field shows the local from state; when this block sits in the date
                // dropdown, onFromChange is onPickStartDate, which turns a reset into the open
                // start bound of the any-time filter.
                DateField(
                    value = from.value,
                    label = stringResource(MR.strings.filter_date_from),
                    onValueChange = remember(onFromChange, from) {
                        { date: Instant? ->
                            from.value = date
                            // The local state is set before the callback, so the field shows the
                            // picked date even before the caller passes it back; the reset passes
                            // null on, which clears the bound.
                            onFromChange(date)
                        }
                    },
                    textStyle = TextStyle(fontSize = 12.sp, lineHeight = 18.sp),
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.height(40.dp).weight(1.5f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                DateField(
                    value = to.value,
                    label = stringResource(MR.strings.filter_date_to),
                    onValueChange = remember(onToChange, to) {
                        { date: Instant? ->
                            to.value = date
                            // Same order as the From handler: local state first, then the caller;
                            // in the date dropdown a null here becomes the any-time end bound.
                            onToChange(date)
                        }
                    },
                    textStyle = TextStyle(fontSize = 12.sp, lineHeight = 18.sp),
                )
            }
        }
        // Only a non-empty message is shown, right-aligned and in red; an empty string means no
        // error.
        if(errorMessage.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(5.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = errorMessage,
                    color = Color.Red,
                    fontSize = 10.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = Roboto.bold,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }else{
            //used as a vertical space
            Spacer(Modifier.height(15.dp))
        }
    }
}

// Draws a bordered surface that opens a dropdown of date filters.
@Composable
fun DateFilterDropDown(
    itemSelected: DateFilter,
    errorMessage: String,
    customFilters: List<StringItem>? = null,
    showRangeComponent: Boolean = true,
    onClick: (DateFilter) -> Unit,
    roundedCornerShape: RoundedCornerShape = RoundedCornerShape(50)
) {

    // date is remembered but overwritten with itemSelected on every composition, so the header
    // always shows the caller's current filter and the caller must pass the new filter back after
    // onClick for the label to change.
    val date: MutableState<DateFilter> = remember { mutableStateOf(itemSelected) }
    // Open state of the menu; flipped by each click on the header and cleared by the menu's
    // dismiss request.
    val expanded: MutableState<Boolean> = remember { mutableStateOf(false) }
    // The FocusRequester sits in a remembered holder so the same instance stays attached to the
    // Surface and the click handler can pull focus to it.
    val focusRequester = remember { mutableStateOf(FocusRequester()) }
    // color is written by the pointer and focus helpers below; the border itself is chosen from
    // isFocused.
    val color = remember { mutableStateOf(Color.Transparent) }
    // isFocused picks the border: accent while focused, light grey otherwise;
    // dateFilterFocusChanged keeps it in step with focus.
    val isFocused = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val borderColor = Color(0xFFE0E0E0)

    date.value = itemSelected
    // Without customFilters the menu offers six presets; each StringItem pairs a SearchFilters
    // value, which the radio group matches against date.value.id.value, with its localized label.
    // A non-null customFilters list, even an empty one, replaces all six.
    val dateFilters = customFilters ?: listOf(
        StringItem(SearchFilters.ALL_TIME.value, stringResource(MR.strings.filter_date_any_time)),
        StringItem(SearchFilters.YESTERDAY.value, stringResource(MR.strings.filter_date_yesterday)),
        StringItem(SearchFilters.TODAY.value, stringResource(MR.strings.filter_date_today)),
        StringItem(SearchFilters.THIS_MONTH.value, stringResource(MR.strings.filter_date_month)),
        StringItem(SearchFilters.THIS_YEAR.value, stringResource(MR.strings.filter_date_year)),
        StringItem(SearchFilters.DATE_RANGE.value, stringResource(MR.strings.filter_date_custom)),
    )



    Box(contentAlignment = Alignment.TopStart) {
        Surface(
            modifier = Modifier
                .focusRequester(focusRequester.value)
                .onPointerEvent(PointerEventType.Enter) { dateFilterPressed(color, it) }
                .onPointerEvent(PointerEventType.Exit) {
                    // On exit the colour goes back to the accent if the header is focused, and to
                    // the grey border colour if not.
                    dateFilterPointerUpdated(color, isFocused, borderColor, it)
                }
                .onFocusChanged { dateFilterFocusChanged(color, isFocused, borderColor, it) }
                .clickable {
                    // Each click flips the menu and then takes focus, so the header shows its
                    // focused border after it is clicked.
                    expanded.value = !expanded.value
                    focusRequester.value.requestFocus()
                }
                .pointerHoverIcon(PointerIcon.Companion.Hand.takeIf { !expanded.value } ?: PointerIcon.Default)
                // Tab moves focus to the next element; every key event is consumed.
                .onKeyEvent {
                    if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    true
                },
            shape = roundedCornerShape, color = Color.White, contentColor = Color.White,
            border = BorderStroke(1.dp, if (isFocused.value) Color(0xFF626FF5) else borderColor), elevation = 0.dp
        ) {
            // The header row reads expanded for the arrow direction and date for the label text.
            DateFilterDropDownRow(expanded, date)
        }

        DropdownMenu(
            expanded = expanded.value, onDismissRequest = { expanded.value = false }, modifier = Modifier.background(Color.White)
        ) {
            // The content gets the date holder, the presets and the callback; expanded is passed
            // on as well, so the preset handler can reach the open state.
            dateFilterDropDownContent(showRangeComponent, date, dateFilters, onClick, expanded, errorMessage)
        }
    }
}

// A labelled date field with a clear button, the formatted date text,
// and a calendar picker that opens on demand.
@Composable
fun DateField(
    value: Instant?,
    label: String? = null,
    textStyle: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = Roboto.light,
        lineHeight = 24.sp
    ),
    labelWidth: Dp = 60.dp,
    clearText: String = "Reset",
    placeHolder: String = "",
    iconSize: Dp = 25.dp,
    onValueChange: (Instant?) -> Unit,
    iconRight: Boolean = true,
    buttonBorder: BorderStroke? = BorderStroke(1.dp, Color(0xFFE0E0E0)),
    buttonFocusedBorder: BorderStroke? = BorderStroke(1.dp, Color(0xFF626FF5)),
    withDropdownIcon: Boolean = false,
    calendarWidth: Dp = 180.dp,
    spacing: Dp = 7.dp
) {
    // Whether the calendar picker is shown; DateFieldBody and DateFieldContent open it on click,
    // focus or the arrow, and the picker's own callbacks close it.
    val onShowDatePicker = remember { mutableStateOf(false) }
    // A null value gives an empty string; date is remembered yet reassigned on every composition,
    // so it always mirrors value and only gives the children one stable holder to read.
    val dateString = value?.toDateString() ?: ""
    val date = remember { mutableStateOf(dateString) }
    date.value = dateString

    // format the date
    val formattedDate by produceState(initialValue = "", value) {
        // perform the formatting on the IO dispatcher
        this.value = withContext(Dispatchers.IO) {
            // Until formatInstant returns, formattedDate stays empty, which DateFieldContent
            // treats as no date and answers with the placeholder; the producer restarts whenever
            // value changes.
            formatInstant(value)
        }
    }
    val calendarWidthInternal = calendarWidth
    Column(modifier = Modifier.fillMaxWidth()) {

        // The label row appears only when a label is given, with the label on the left and, when a
        // date is set, the reset link on the right.
        if (label != null) {
            Row(
                modifier = Modifier
                    .padding(start = 5.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier
                        .height(30.dp)
                        .padding(bottom = 5.dp),
                    verticalArrangement = Arrangement.Center,
                ) {
                    Text(
                        label,
                        color = Color(0xFF434343),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        lineHeight = 23.sp
                    )
                }
                // The reset link shows only while a date is set; it passes null to onValueChange
                // and leaves the clearing to the caller, since the field shows whatever value
                // comes back.
                if (date.value.isNotBlank())
                    Column(
                        modifier = Modifier
                            .height(30.dp)
                            .padding(bottom = 5.dp),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        LinkButtonComposable(
                            onClick = remember(onValueChange) { { onValueChange(null) } },
                            text = clearText,
                            enabled = true,
                            style = TextStyle(
                                color = Color(0xFF777777),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500
                            )
                        )
                    }
            }
        }
        // Arguments are passed by position, so their order must follow the DateFieldBody parameter
        // list; labelWidth, for example, arrives there as horizontalPadding.
        DateFieldBody(
            textStyle,
            labelWidth,
            calendarWidthInternal,
            date,
            iconSize,
            placeHolder,
            onShowDatePicker,
            iconRight,
            formattedDate,
            buttonBorder,
            buttonFocusedBorder,
            withDropdownIcon,
            spacing
        )
        // 1dp anchor box that hosts the date picker
        Box(
            modifier = Modifier.size(1.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The picker opens at the current value, or at the current time when value is null;
            // closing it without a pick leaves value untouched.
            if (onShowDatePicker.value) {
                val initialDate = (value ?: Clock.System.now())
                // No remember key is needed, since the lambda only touches the remembered
                // onShowDatePicker holder.
                val onDismiss = remember { { onShowDatePicker.value = false } }
                // A pick is forwarded first and then closes the picker; the lambda is rebuilt when
                // onValueChange changes, so a new callback from the caller is not missed.
                val onDateSelected =
                    remember(onValueChange) {
                        { it: Instant ->
                            onValueChange(it)
                            onShowDatePicker.value = false
                        }
                    }

                DatePicker(
                    value = initialDate,
                    onClose = onDismiss,
                    onSelectDate = onDateSelected
                )
            }
        }
    }
}

// Bordered date field that reacts to hover, focus and Tab navigation.
@Composable
fun DateFieldBody(
    textStyle: TextStyle,
    horizontalPadding: Dp,
    fieldHeight: Dp = 180.dp,
    date: MutableState<String>,
    iconSize: Dp = 25.dp,
    placeHolder: String,
    onShowDatePicker: MutableState<Boolean>,
    iconRight: Boolean = true,
    formattedDate: String? = "",
    border: BorderStroke? = BorderStroke(1.5.dp, Color(0xFFC1C1C1)),
    focusedBorder: BorderStroke? = BorderStroke(1.dp, Color(0xFF626FF5)),
    withDropdownIcon: Boolean = false,
    cornerRadius: Dp = 7.dp
) {
    // Attached to the bordered Surface; the click handler uses it so a mouse click also moves
    // keyboard focus to the field.
    val textFieldFocusRequester = remember { FocusRequester() }
    // Focus of the field picks the border and, when there is no dropdown icon, drives the picker
    // through the LaunchedEffect in DateFieldContent.
    val isTextFieldFocused: MutableState<Boolean> = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // Hover flag for the calendar icon: enter sets it, exit clears it, and any focus change clears
    // it too.
    val iconHover = remember { mutableStateOf(false) }

    // The arrow follows the picker state, pointing up while the picker is open; DateFieldContent
    // shows it only in the dropdown-icon layout.
    val arrow = if (onShowDatePicker.value) {
        "icons/arrow-up-filled.png"
    } else {
        "icons/arrow-down-filled.png"
    }

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        //
        // Date Picker Field
        //

        val shape = RoundedCornerShape(cornerRadius)

        // Either border may be null, in which case the Surface draws no border for that state.
        val datePickerFieldBorder =
            if (isTextFieldFocused.value) focusedBorder
            else border

        // These handlers are remembered without keys; that holds up because they capture only
        // remembered state holders, never parameters that could change.
        val onPointerEnter = remember<(AwaitPointerEventScope, PointerEvent) -> Unit> {
            { scope, event -> onPointerEnter(iconHover, isTextFieldFocused, scope, event) }
        }
        val onPointerExit = remember<(AwaitPointerEventScope, PointerEvent) -> Unit> {
            { scope, event -> onPointerExit(isTextFieldFocused, iconHover, scope, event) }
        }
        val onFocusChange = remember<(FocusState) -> Unit> {
            { onFocusChange(isTextFieldFocused, iconHover, it) }
        }
        // A click opens the picker and requests focus; without the dropdown icon the focus gain
        // also sets the picker open through the LaunchedEffect, so both paths end in the same
        // state.
        val onClick =
            remember<() -> Unit>(onShowDatePicker) {
                {
                    onShowDatePicker.value = true
                    textFieldFocusRequester.requestFocus()
                }
            }
        // Rebuilt only when the focus manager changes; Tab moves focus forward and is consumed,
        // other keys pass on.
        val onKeyEvent = remember<(KeyEvent) -> Boolean>(focusManager) {
            { keyEvent ->
                if (keyEvent.key == Key.Tab && keyEvent.type == KeyEventType.KeyDown) {
                    focusManager.moveFocus(FocusDirection.Next)
                    true // Mark the event as handled
                } else {
                    false // Allow the event to propagate to other key handlers
                }
            }
        }

        // The hand cursor applies to the whole field; the calendar icon inside sets its own cursor
        // from iconHover.
        val datePickerModifier = Modifier
            .focusRequester(textFieldFocusRequester)
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter, onEvent = onPointerEnter)
            .onPointerEvent(PointerEventType.Exit, onEvent = onPointerExit)
            .onFocusChanged(onFocusChange)
            .clickable(onClick = onClick)
            .onKeyEvent(onKeyEvent)

        Surface(
            modifier = datePickerModifier,
            shape = shape,
            color = Color.White,
            contentColor = Color.White,
            border = datePickerFieldBorder
        ) {
            // The content receives the same holders, so the surface and the content read and write
            // one picker, hover and focus state.
            DateFieldContent(
                horizontalPadding = horizontalPadding,
                iconSize = iconSize,
                iconRight = iconRight,
                withDropdownIcon = withDropdownIcon,
                fieldHeight = fieldHeight,
                arrow = arrow,
                onShowDatePicker = onShowDatePicker,
                iconHover = iconHover,
                isFocused = isTextFieldFocused,
                date = date,
                formattedDate = formattedDate,
                placeHolder = placeHolder,
                textStyle = textStyle,
            )
        }
    }
}

/**
 * Marks the pointer as hovering; while the field is unfocused the pointer changes are consumed, so
 * later pointer handlers see them as consumed, and once it is focused they pass through untouched.
 */
private fun onPointerEnter(
    iconHover: MutableState<Boolean>,
    isFocused: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent
) {
    iconHover.value = true
    if (!isFocused.value) {
        event.changes.forEach { it.consume() }
    }
}

/**
 * Mirror of onPointerEnter: hover is cleared, and the changes are consumed only while the field is
 * unfocused.
 */
private fun onPointerExit(
    isFocused: MutableState<Boolean>,
    iconHover: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent
) {
    iconHover.value = false
    if (!isFocused.value) {
        event.changes.forEach { it.consume() }
    }
}

/**
 * Stores the new focus flag and always clears hover, so the icon cursor resets until the pointer
 * enters again.
 */
private fun onFocusChange(
    isFocused: MutableState<Boolean>,
    iconHover: MutableState<Boolean>,
    state: FocusState
) {
    isFocused.value = state.isFocused
    iconHover.value = false
}

/**
 * Lays out the field's text and icon in one of three arrangements chosen from iconRight and
 * withDropdownIcon; the text is date.value, or placeHolder while either the date string or the
 * formatted string is empty.
 */
@Composable
private fun DateFieldContent(
    horizontalPadding: Dp,
    iconSize: Dp,
    iconRight: Boolean,
    withDropdownIcon: Boolean,
    fieldHeight: Dp,
    date: MutableState<String>,
    formattedDate: String?,
    placeHolder: String,
    textStyle: TextStyle,
    arrow: String,
    onShowDatePicker: MutableState<Boolean>,
    iconHover: MutableState<Boolean>,
    isFocused: MutableState<Boolean>
) {

    // Without a dropdown icon, the picker's open state follows each focus change: gaining focus
    // opens it, losing focus closes it; picking or cancelling closes it while focus stays. With the
    // icon, this is skipped and only the arrow click or the field click changes it.
    if (!withDropdownIcon)
        LaunchedEffect(isFocused.value) { onShowDatePicker.value = isFocused.value }

    // The column is fieldHeight tall with horizontalPadding on both sides, and centres the single
    // row vertically.
    Column(
        modifier = Modifier
            .absolutePadding(left = horizontalPadding, right = horizontalPadding)
            .height(fieldHeight),
        verticalArrangement = Arrangement.Center
    ) {



        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth().align(Alignment.CenterHorizontally)
        ) {

            // iconRight without the dropdown icon puts the text first and the calendar icon after
            // it; iconRight false falls to the last branch even with withDropdownIcon set, so that
            // case shows a left calendar icon and no arrow.
            if (iconRight && !withDropdownIcon) {
                // Example: a null value gives an empty date and the placeholder; a set value shows
                // date.value, the toDateString text, but only once formattedDate is non-empty, and
                // the formatted string itself is never displayed here.
                StyledText(text = if (date.value == "" || formattedDate == "") placeHolder else date.value, style = textStyle, modifier = Modifier.weight(1f).padding(end=1.5.dp))
                // The calendar icon is decorative; it takes the hand cursor only while iconHover
                // is set, and clicks reach the surrounding field.
                Icon(
                    painter = painterResource("icons/calendar.png"),
                    contentDescription = "",
                    modifier = Modifier
                        .size(iconSize)
                        .pointerHoverIcon(
                            if (iconHover.value)
                                PointerIcon.Hand
                            else
                                PointerIcon.Default
                        )
                )
            } else if (iconRight && withDropdownIcon) {
                // Dropdown-icon layout: the text, then an arrow that toggles the picker; here the
                // focus effect is skipped, so the arrow and the field click are the only ways to
                // open it.
                StyledText(text = if (date.value == "" || formattedDate == "") placeHolder else date.value, style = textStyle, modifier = Modifier.weight(1f).padding(start=1.5.dp))
                Icon(
                    painter = painterResource(arrow),
                    contentDescription = "",
                    modifier = Modifier
                        .size(iconSize)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .clickable {
                            // Toggles both ways, so a second click on the arrow closes an open
                            // picker.
                            onShowDatePicker.value = !onShowDatePicker.value
                        }
                )
            } else {
                // Left-icon layout: the calendar icon first, the text after it with the same
                // placeholder rule.
                Icon(
                    painter = painterResource("icons/calendar.png"),
                    contentDescription = "",
                    modifier = Modifier
                        .size(iconSize)
                        .pointerHoverIcon(
                            if (iconHover.value)
                                PointerIcon.Hand
                            else
                                PointerIcon.Default
                        )
                )
                StyledText(text = if (date.value == "" || formattedDate == "") placeHolder else date.value, style = textStyle, modifier = Modifier.weight(1f).padding(start=1.5.dp))
            }

        }
    }

}

/**
 * Generic multi-select dropdown: a pill-shaped bordered header with the caption and the current
 * selection, and a menu of checkboxes whose changes go straight to onClick, so the header shows
 * whatever selectedItems the caller passes back.
 */
@Composable
fun <T> ItemsFilterDropDown(
    selectedItems: List<DdlItem<T>>,
    caption: String,
    allCaption: String? = null,
    width: Dp = 250.dp,
    useWidthForText: Boolean = true,
    items: List<DdlItem<T>>,
    onClick: (List<DdlItem<T>>) -> Unit,
) {
    val expanded = remember { mutableStateOf(false) }
    // Set when the menu closes through its dismiss request, so the click on the header that caused
    // the dismiss is not read as a request to reopen it.
    val dropDownDismissed = remember { mutableStateOf(false) }
    val focusRequester = remember { mutableStateOf(FocusRequester()) }
    // color is written by the shared pointer and focus helpers; the border below is chosen from
    // isFocused.
    val color = remember { mutableStateOf(Color.Transparent) }
    val isFocused = remember { mutableStateOf(false) }
    val defaultBorderColor = Color(0xFFE0E0E0)
    val focusManager = LocalFocusManager.current
    Box(contentAlignment = Alignment.TopStart) {
        val shape = RoundedCornerShape(50)
        // Rebuilt on each composition: accent while focused, light grey otherwise.
        val border = BorderStroke(1.dp, if (isFocused.value) Color(0xFF626FF5) else defaultBorderColor)
        Surface(
            modifier = Modifier
                .focusRequester(focusRequester.value)
                .onPointerEvent(PointerEventType.Enter) { dateFilterPressed(color, it) }
                .onPointerEvent(PointerEventType.Exit) {
                    dateFilterPointerUpdated(
                        color,
                        isFocused,
                        defaultBorderColor,
                        it
                    )
                }
                .onFocusChanged { dateFilterFocusChanged(color, isFocused, defaultBorderColor, it) }
                .clickable {
                    // A click right after the menu was dismissed keeps it closed instead of reopening it.
                    if (dropDownDismissed.value) {
                        // Both branches clear the flag, so only the single click right after a
                        // dismiss is swallowed and the next click opens the menu.
                        expanded.value = false
                        dropDownDismissed.value = false
                    } else {
                        expanded.value = true
                        dropDownDismissed.value = false
                    }
                    // Focus is requested on every click, including the one that keeps the menu
                    // closed, so the border stays in its focused colour.
                    focusRequester.value.requestFocus()
                }
                .pointerHoverIcon(if (!expanded.value) PointerIcon.Hand else PointerIcon.Default)
                .onKeyEvent {
                    if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    // Returning true consumes every key event, not only Tab, so no key reaches
                    // handlers further out.
                    true
                },
            shape = shape,
            color = Color.White,
            contentColor = Color.White,
            border = border,
            elevation = 0.dp
        ) {
            // The body gets width and useWidthForText to size the caption text, and expanded for
            // the arrow direction.
            ItemsFilterDropDownBody(
                width,
                expanded,
                useWidthForText,
                selectedItems,
                items,
                caption,
                allCaption
            )
        }

        // Dismissal closes the menu and sets the flag that the header's click handler reads.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
                dropDownDismissed.value = true
            },
            modifier = Modifier.background(Color.White)
        ) {
            // The menu content forwards each selection change to onClick without closing the menu.
            dropDownMenuContent(
                selectedItems,
                items,
                allCaption,
                caption,
                onClick
            )
        }
    }
}

// Clickable checkbox-style "all" filter row. Tapping it while unchecked checks it and
// reports true; its checked state follows the selected values (null means all).
@Composable
fun <T> CheckBoxDropDownAllFilter(
    name: String? = stringResource(MR.strings.base_checkbox_all),
    selectedValues: List<DdlItem<T>>?,
    values: List<DdlItem<T>>,
    onSelectItem: (Boolean) -> Unit
) {
    // The initial value is replaced by the next line on every composition, so the checkbox follows
    // the caller's selection rather than its own clicks.
    val checked = remember { mutableStateOf(selectedValues == null) }
    // Checked means all: true when selectedValues is null or has as many entries as values.
    // Example: five values with five selected, or null, shows checked; three selected shows
    // unchecked. Only the counts are compared, not which items.
    checked.value = (selectedValues != null && selectedValues.size == values.size) || selectedValues == null
    val modifier = Modifier.fillMaxWidth().pointerHoverIcon(PointerIcon.Hand).background(color = Color.White)
    // The row acts only while unchecked: it checks itself and reports true. A click on an already
    // checked row does nothing; unchecking goes through the checkbox instead.
    Row(modifier = modifier.clickable { if (!checked.value) {
        checked.value = true
        onSelectItem(checked.value)
    } }) {
        Surface(
            color = Color.White,
            contentColor = Color.White,
            modifier = Modifier.fillMaxWidth().height(30.dp)
        ) {
            // The content shares the checked holder, so the checkbox shows and changes the same
            // flag as the row.
            CheckBoxDropDownAllFilterContent(checked, onSelectItem, selectedValues, name)
        }
    }
}

@Composable
private fun <T> CheckBoxDropDownAllFilterContent(
    checked: MutableState<Boolean>,
    onSelectItem: (Boolean) -> Unit,
    selectedValues: List<DdlItem<T>>?,
    name: String?
) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox stores its new value and reports it, so, unlike the row, it can also report
        // false.
        Checkbox(
            checked = checked.value,
            onCheckedChange = {
                checked.value = it
                onSelectItem(checked.value)
            },
            modifier = Modifier.padding(all = 5.dp).pointerHoverIcon(PointerIcon.Hand)
        )
        val checkedValues = selectedValues
        // The label is the all text, the name and the selection size in brackets, e.g. three
        // selected items give "<all> <name> (3)"; a null selection, which counts as all, shows
        // (0).
        val checkedName = "${stringResource(MR.strings.base_all)} $name${(if (checkedValues != null) " (${checkedValues.size})" else " (0)")}"
        Text(text = checkedName)
    }
}

// Clickable filter row with a checkbox; while the row is hovered an "only" option is shown.
@Composable
fun <T> CheckBoxDropDownItemFilter(
    item: DdlItem<T>,
    selectedValues: List<DdlItem<T>>? = null,
    showOnly: Boolean = true,
    onSelectItem: (DdlItem<T>, Boolean) -> Unit
) {
    // One interaction source is shared by the row's clickable and the checkbox, so pressing
    // anywhere on the row drives the checkbox's press feedback while the row draws no indication
    // of its own.
    val interactionSource =
        remember { MutableInteractionSource() }
    // rowFocused tracks hover over the row and decides whether the Only option is shown;
    // onlyFocused tracks hover over that option.
    val rowFocused = remember { mutableStateOf(false) }
    val onlyFocused = remember { mutableStateOf(false) }

    // Both handlers flip the flag instead of setting it, so it reflects hover only while Enter and
    // Exit events alternate; each also checks the event type before flipping.
    val enterHandler: AwaitPointerEventScope.(PointerEvent) -> Unit = remember {
        { event ->
            if (event.type == PointerEventType.Enter) {
                rowFocused.value = rowFocused.value.not()
            }
        }
    }
    val exitHandler: AwaitPointerEventScope.(PointerEvent) -> Unit = remember {
        { event ->
            if (event.type == PointerEventType.Exit) {
                rowFocused.value = rowFocused.value.not()
            }
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth()
            .pointerHoverIcon(PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter, onEvent = enterHandler)
            .onPointerEvent(PointerEventType.Exit, onEvent = exitHandler)
            .background(Color.White)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = remember(item, onSelectItem) { { onSelectItem(item, false) } }
            ),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth().height(30.dp),
            color = Color.White,
            contentColor = Color.White
        ) {
            // Outline colour for the hovered Only option: the theme's primary colour at half
            // opacity.
            val highlight = MaterialTheme.colors.primary.copy(0.5f)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A row is checked when selectedValues holds an item with the same id, whatever
                // its other fields; a null selectedValues leaves every row unchecked.
                val checked = selectedValues?.find { c -> c.id == item.id } != null
                // A checkbox change always reports (item, false), the same toggle request as a row
                // click; the new checked value itself is not passed on.
                Checkbox(
                    modifier = Modifier.padding(end = 5.dp),
                    checked = checked,
                    onCheckedChange = { onSelectItem(item, false) },
                    interactionSource = interactionSource
                )

                Text(
                    text = item.text,
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.9f),
                    fontSize = 16.sp,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 5.dp, end = 10.dp)
                )

                // The Only option appears only while the row is hovered and showOnly is set.
                if (showOnly && rowFocused.value) {
                    // Clicking Only reports (item, true), which checkBoxDropDownItemRow turns into
                    // a selection of this item alone.
                    Text(
                        modifier = Modifier.clickable(onClick = {
                            onSelectItem(item, true)
                        }).padding(start = 5.dp, end = 5.dp).drawBehind {
                            if (onlyFocused.value) {
                                // Stroke(2f) and the 5f corner radius are in pixels, not dp, so
                                // the outline keeps its pixel size across densities.
                                drawRoundRect(
                                    color = highlight,
                                    style = Stroke(2f),
                                    cornerRadius = CornerRadius(5f, 5f)
                                )
                            }
                        }.onPointerEvent(PointerEventType.Enter, onEvent = { onlyFocused.value = true })
                            .onPointerEvent(PointerEventType.Exit, onEvent = { onlyFocused.value = false }),
                        text = "Only",
                        style = MaterialTheme.typography.button
                    )
                }
            }
        }
    }
}

// Dropdown filter with checkbox items, an optional search field and a preview of the selection.
@Composable
fun <T> CheckBoxDropDownFilter(
    selectedValues: List<DdlItem<T>>? = null,
    previewPlaceholder: String? = "",
    searchPlaceholder: String? = "",
    selectedAllPlaceholder: String? = "",
    minHeight: Dp = 48.dp, //Minimum
    menuWidth: Dp = 258.dp, //Minimum
    elevation: Dp = 0.dp,
    items: List<DdlItem<T>>,
    enabled: Boolean = true,
    search: Boolean = true,
    isMultiCheck: Boolean = true,
    allLabel: String? = stringResource(MR.strings.base_checkbox_all),
    multipleSelectionLabel: PluralsResource? = MR.plurals.base_dropdown_selected,
    menuMinWidth: Dp = 150.dp,
    menuMaxHeight: Dp = 150.dp,
    onFetchMoreItems: (() -> Unit)? = null,
    onSearch: ((String) -> Unit)? = null,
    searchValue: String = "",
    keepSearchValue: Boolean = false,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(50),
    buttonTextStyle: TextStyle? = LocalTextStyle.current,
    buttonSpanStyle: SpanStyle? = SpanStyle(
        color = Color(0xFF777777),
        fontSize = 16.sp,
        fontWeight = FontWeight.W500,
        fontFamily = Roboto.regular
    ),
    showOnly: Boolean = true,
    dropDownWidth: Dp = Dp.Unspecified,
    selectAllReturnNull: Boolean = false,
    onDismissRequest: (() -> Unit)? = null,
    onSelectItem: (List<DdlItem<T>>) -> Unit,
) {
    // expandedState is kept as a holder so checkBoxDropDownItemRow can close the menu; expanded is
    // its delegate for reads and writes here.
    val expandedState = remember { mutableStateOf(false) }
    var expanded by expandedState
    // Same dismissed-click flag as in the generic items dropdown; the single-check path in
    // checkBoxDropDownItemRow also clears it.
    var dropDownDismissed = remember { mutableStateOf(false) }
    val focusRequester = remember { mutableStateOf(FocusRequester()) }
    // Remembered per searchValue: a new searchValue from the caller restarts the search text at
    // that value.
    val searchTextState = remember(searchValue) { mutableStateOf(searchValue) }
    var searchText by searchTextState
    // Starts as items and is narrowed only by local search; the check below resets it when the
    // search is external or empty.
    val filteredItems = remember { mutableStateOf(items) }
    // backgroundColor follows hover and focus; the border colour is decided by isFocused alone.
    val backgroundColor = remember { mutableStateOf(Color(0xFFC1C1C1)) }
    val isFocused = remember { mutableStateOf(false) }
    val defaultBorderColor: Color = Color(0xFFE0E0E0)

    // With blank text, or when onSearch does the filtering, the list tracks items on every
    // composition; with local search and text entered, it keeps the last filtered result until the
    // text changes. Example: typing "ab" narrows the list, dismissing clears the text unless
    // keepSearchValue, and the next composition restores the full list.
    if (searchText.isBlank() || onSearch != null) {
        filteredItems.value = items
    }

    Box(contentAlignment = Alignment.TopStart) {
        // The header is at least 258dp wide: a smaller menuWidth is raised to 258dp, and the
        // button text gets the width minus 60dp for the arrow, e.g. 300dp leaves 240dp of text.
        Surface(
            modifier = modifier
                .focusRequester(focusRequester.value)
                .pointerHoverIcon(if (expanded) PointerIcon.Default else PointerIcon.Hand)
                .onPointerEvent(PointerEventType.Enter) {
                    backgroundColor.value = Color(0xFFBED5BF)
                }
                .onPointerEvent(PointerEventType.Exit) {
                    backgroundColor.value =
                        if (isFocused.value) Color(0xfff3f0f4) else Color(0xFFE5DCE0)
                }
                .onFocusChanged { focusState ->
                    isFocused.value = focusState.isFocused
                    backgroundColor.value =
                        if (focusState.isFocused) Color(0xfff3f0f4) else Color(0xFFE5DCE0)
                }
                .clickable {
                    // A disabled filter ignores clicks entirely: no focus change and no menu.
                    if (enabled) {
                        focusRequester.value.requestFocus()
                        if (dropDownDismissed.value) {
                            expanded = false
                            dropDownDismissed.value = false
                        } else {
                            expanded = true
                            dropDownDismissed.value = false
                        }
                    }
                },
            shape = shape,
            color = Color.White,
            contentColor = Color.White,
            border = BorderStroke(
                1.dp,
                if (isFocused.value) Color(0xFF626FF5) else defaultBorderColor
            ),
            elevation = elevation,
            content = {
                val menuWidth = if (menuWidth < 258.dp) 258.dp else menuWidth
                CheckBoxDropDownFilterContent(
                    width = menuWidth,
                    height = minHeight,
                    expanded = expandedState,
                    buttonTextWidth = menuWidth - 60.dp,
                    buttonTextStyle = buttonTextStyle ?: LocalTextStyle.current,
                    previewPlaceholder = previewPlaceholder ?: "",
                    buttonSpanStyle = buttonSpanStyle ?: SpanStyle(),
                    selectedValues = selectedValues ?: emptyList(),
                    items = items,
                    selectedAllPlaceholder = selectedAllPlaceholder ?: "",
                    multipleSelectionLabel = multipleSelectionLabel ?: MR.plurals.base_dropdown_selected,
                )
            }
        )
        // Dismissal clears the search text unless keepSearchValue is set, closes the menu, marks
        // it dismissed for the header's click handler, and then calls the caller's
        // onDismissRequest.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = {
                if (!keepSearchValue) {
                    searchText = ""
                }
                expanded = false
                dropDownDismissed.value = true
                onDismissRequest?.invoke()
            },
            modifier = Modifier.background(Color.White)
        ) {
            // The menu is at least 150dp wide, and the search bar takes exactly that minimum
            // width.
            val minWidth = if (menuMinWidth < 150.dp) 150.dp else menuMinWidth
            // A null selection from the helpers (select all with selectAllReturnNull) is reported as
            // an empty list, which the button shows as "all".
            val onSelect: (List<DdlItem<T>>?) -> Unit = { onSelectItem(it ?: emptyList()) }
            // The scrollable list is capped at menuMaxHeight; the column allows 80dp more for the
            // search bar and the all row above it.
            Column(modifier = Modifier.widthIn(min = minWidth).heightIn(max = menuMaxHeight + 80.dp)) {
                if (search) {
                    // Each keystroke goes through onSearchTextChanged, which either hands the text
                    // to onSearch or filters items locally.
                    SearchBarComposable(
                        width = minWidth,
                        height = 30.dp,
                        placeholder = searchPlaceholder ?: "",
                        onChange = { onSearchTextChanged(searchTextState, onSearch, filteredItems, items, it) }
                    )
                }
                // The all row exists only in multi-check mode.
                if (isMultiCheck) {
                    // Checking it reports every item, or null when selectAllReturnNull is set,
                    // which onSelect turns into an empty list.
                    CheckBoxDropDownAllFilter(allLabel, selectedValues, items) {
                        onSelectAllChanged(selectAllReturnNull, onSelect, items, it)
                    }
                }
                // Rows come from filteredItems, so items hidden by the search cannot be clicked;
                // the row helper still gets the full items list for its empty-selection fallback.
                BoxWithScrollBarComposable(
                    items = filteredItems.value,
                    modifier = Modifier.heightIn(max = menuMaxHeight),
                    onFetchMoreItems = onFetchMoreItems
                ) { index, item ->
                    checkBoxDropDownItemRow(
                        selectedValues, showOnly, onSelect, isMultiCheck, items,
                        searchTextState, expandedState, dropDownDismissed, index, item
                    )
                }
            }
        }
    }
}

/**
 * Calculates the instant corresponding to the end of the given local date (23:59:59.999) in the specified time zone.
 *
 * This function takes the start of the day, adds one day and subtracts 1 millisecond.
 * This ensures that any millisecond-precision timestamp on this date
 * falls within the inclusive range [start of day, resulting instant].
 *
 * @param timeZone The time zone to interpret the date boundary in (e.g., user's local time zone or UTC).
 * @return The Instant at the end of the specified date.
 */
internal fun LocalDate.atEndOfDayIn(timeZone: TimeZone): Instant {
    // Calculate the instant marking the very beginning of the day (00:00:00)
    val startOfDayInstant = atStartOfDayIn(timeZone)
    // The end of the day is defined as one day after its start minus one millisecond.
    // This assumes sub-millisecond granularity is not required for typical "end of day" checks.
    return startOfDayInstant.plus(1.days - 1.milliseconds)
}

/**
 * Snaps a picked instant to the start of its local day in the system time zone, reports it, then
 * stores it; null passes through as null. Example: 15:40 local time on a day becomes 00:00 of that
 * same day. The callback runs before the local state is set.
 */
private fun dateRangeFromChanged(
    onFromChange: (Instant?) -> Unit,
    from: MutableState<Instant?>,
    it: Instant?,
) {
    val newFrom = it
        ?.toLocalDateTime(TimeZone.currentSystemDefault())?.date
        ?.atStartOfDayIn(TimeZone.currentSystemDefault())
    onFromChange(newFrom)
    from.value = newFrom
}

/**
 * Snaps a picked instant to the last millisecond of its local day through atEndOfDayIn, e.g. 09:10
 * becomes 23:59:59.999 that day, so the whole end day falls inside the range; null stays null.
 */
private fun dateRangeToChanged(
    onToChange: (Instant?) -> Unit,
    to: MutableState<Instant?>,
    it: Instant?,
) {
    val newTo = it
        ?.toLocalDateTime(TimeZone.currentSystemDefault())?.date
        ?.atEndOfDayIn(TimeZone.currentSystemDefault())
    onToChange(newTo)
    to.value = newTo
}

/**
 * On pointer enter the colour becomes the accent whatever the focus.
 */
private fun AwaitPointerEventScope.dateFilterPressed(
    color: MutableState<Color>,
    event: PointerEvent
) {
    color.value = Color(0xFF626FF5)
}

/**
 * On pointer exit the colour returns to the accent if focused, otherwise to the given border
 * colour.
 */
private fun AwaitPointerEventScope.dateFilterPointerUpdated(
    color: MutableState<Color>,
    isFocused: MutableState<Boolean>,
    borderColor: Color,
    event: PointerEvent
) {
    color.value = (if (isFocused.value) Color(0xFF626FF5) else borderColor)
}

/**
 * Sets the focus flag and the matching colour together, so the two never disagree after a focus
 * change.
 */
private fun dateFilterFocusChanged(
    color: MutableState<Color>,
    isFocused: MutableState<Boolean>,
    borderColor: Color,
    state: FocusState
) {
    color.value = (
            if (state.isFocused) {
                isFocused.value = true
                Color(0xFF626FF5)
            } else {
                isFocused.value = false
                borderColor
            })
}

// Date filter drop-down row, with its label text and arrow icon.
@Composable
private fun DateFilterDropDownRow(
    expanded: MutableState<Boolean>,
    date: MutableState<DateFilter>
) {
    // The header is at least 255dp wide and 46dp tall, with the label on the left and the arrow on
    // the right.
    Row(
        modifier = Modifier.defaultMinSize(minWidth = 255.dp).height(46.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The arrow points up while the menu is open.
        val icon = if (expanded.value) {
            "icons/arrow-up-filled.png"
        } else {
            "icons/arrow-down-filled.png"
        }
        Column(
            modifier = Modifier.height(46.dp).padding(start = 19.dp, end = 19.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Two spans: a light grey prefix for the range caption, then the current filter in a
            // darker grey.
            val appendText = buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = Color(0xFFC1C1C1),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular
                    )
                ) {
                    append(stringResource(MR.strings.filter_date_time_range))
                }

                withStyle(
                    SpanStyle(
                        color = Color(0xFF777777),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular
                    )
                ) {
                    // A custom range prints its start and end through formatBasic, as " <start> -
                    // <end>"; every other id maps to a localized label, each with a leading space
                    // to separate it from the prefix.
                    if (date.value.id == SearchFilters.DATE_RANGE) {
                        append(" ${date.value.startDate.formatBasic()} - ${date.value.endDate.formatBasic()}")
                    } else {
                        // An id with no branch below adds nothing after the prefix.
                        when (date.value.id) {
                            SearchFilters.TODAY -> {
                                append(" ${stringResource(MR.strings.filter_date_today)}")
                            }

                            SearchFilters.YESTERDAY -> {
                                append(" ${stringResource(MR.strings.filter_date_yesterday)}")
                            }

                            SearchFilters.ALL_TIME -> {
                                append(" ${stringResource(MR.strings.filter_date_any_time)}")
                            }

                            SearchFilters.THIS_WEEK -> {
                                append(" ${stringResource(AR.strings.filter_this_week)}")
                            }

                            SearchFilters.LAST_WEEK -> {
                                append(" ${stringResource(AR.strings.filter_last_week)}")
                            }

                            SearchFilters.THIS_MONTH -> {
                                append(" ${stringResource(MR.strings.filter_date_month)}")
                            }

                            SearchFilters.CURRENT_MONTH -> {
                                append(" ${stringResource(AR.strings.current_month)}")
                            }

                            SearchFilters.PREVIOUS_MONTH -> {
                                append(" ${stringResource(AR.strings.filter_date_previous_month)}")
                            }

                            SearchFilters.LAST_MONTH -> {
                                append(" ${stringResource(AR.strings.filter_last_month)}")
                            }

                            SearchFilters.THIS_YEAR -> {
                                append(" ${stringResource(MR.strings.filter_date_year)}")
                            }

                            SearchFilters.LAST_YEAR -> {
                                append(" ${stringResource(AR.strings.last_year)}")
                            }

                            SearchFilters.DATE_RANGE -> {
                                append(" ${stringResource(MR.strings.filter_date_custom)}")
                            }

                            SearchFilters.LAST_SEVEN_DAYS -> {
                                append(" ${stringResource(MR.strings.filter_last_seven_days)}")
                            }

                            SearchFilters.LAST_FOURTEEN_DAYS -> {
                                append(" ${stringResource(MR.strings.filter_last_fourteen_days)}")
                            }

                            SearchFilters.LAST_THIRTY_DAYS -> {
                                append(" ${stringResource(MR.strings.filter_last_thirty_days)}")
                            }

                            SearchFilters.LAST_NINETY_DAYS -> {
                                append(" ${stringResource(MR.strings.filter_last_ninety_days)}")
                            }

                            SearchFilters.LAST_SIXTY_DAYS -> {
                                append(" ${stringResource(MR.strings.filter_last_sixty_days)}")
                            }

                            // The three months presets share one string resource with the month
                            // count as its argument: 3, 6 and 9.
                            SearchFilters.LAST_THREE_MONTHS -> {
                                append(" ${stringResource(AR.strings.last_months, 3)}")
                            }

                            SearchFilters.LAST_SIX_MONTHS -> {
                                append(" ${stringResource(AR.strings.last_months, 6)}")
                            }

                            SearchFilters.LAST_NINE_MONTHS -> {
                                append(" ${stringResource(AR.strings.last_months, 9)}")
                            }
                        }
                    }
                }
            }
            // Single line, ellipsised, so long custom ranges do not grow the header.
            Text(
                text = appendText,
                lineHeight = 19.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

        }

        Column(
            modifier = Modifier.height(46.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The arrow sits in a 10dp focusable transparent surface with 20dp of end padding.
            Surface(
                modifier = Modifier.focusable().padding(end = 20.dp).size(10.dp),
                shape = RoundedCornerShape(13.dp),
                color = Color.Transparent,
                contentColor = Color.Transparent
            ) {
                BasicDateFilterArrowIcon(icon)
            }
        }
    }
}

@Composable
private fun BasicDateFilterArrowIcon(resource: String) {
    // The arrow path is loaded through svgResource and scaled to fit the 10dp surface it is placed
    // in.
    val imageVector = svgResource(resource)
    Image(
        painter = imageVector,
        contentDescription = "arrow icon",
        contentScale = ContentScale.Fit
    )
}

// Content of the date filter drop-down: the list of date filters and, optionally, the range inputs.
@Composable
private fun dateFilterDropDownContent(
    showRangeComponent: Boolean,
    date: MutableState<DateFilter>,
    dateFilters: List<StringItem>,
    onClick: (DateFilter) -> Unit,
    expanded: MutableState<Boolean>,
    errorMessage: String
) {
    // The menu is 220dp wide and at most 280dp tall, with the presets above the optional range
    // fields.
    Column(modifier = Modifier.width(220.dp).heightIn(max = 280.dp)) {
        // Date filters
        Row {
            // The chosen value string, together with onClick and expanded, goes to
            // onFilterItemSelected; the lambda is rebuilt only when onClick changes.
            val selectDateFilter = remember(onClick) {
                { it: String ->
                    onFilterItemSelected(onClick, expanded, it)
                }
            }
            // The radio group marks the item whose value equals the current filter id's value.
            RadioGroupUi(
                value = date.value.id.value,
                values = dateFilters,
                onClick = selectDateFilter
            )
        }
        // Range component
        if (showRangeComponent) {
            Row {
                // The range fields show dates only while a custom range is the current filter; for
                // any preset they start empty.
                val startDate = if (date.value.id == SearchFilters.DATE_RANGE) {
                    date.value.startDate
                } else null
                val endDate = if (date.value.id == SearchFilters.DATE_RANGE) {
                    date.value.endDate
                } else null
                // Like the radio handler, these are rebuilt only when onClick changes. They
                // receive the date state holder itself rather than its current value. A reset
                // (null) bound becomes the "any time" bound, so that side of the range is open.
                val onPickStartDate = remember (onClick) {
                    { it: Instant? -> onRangeStartChanged(date, onClick, it ?: SearchFilters.ALL_TIME.getDateFilter().startDate) }
                }
                val onPickEndDate = remember (onClick) {
                    { it: Instant? -> onRangeEndChanged(date, onClick, it ?: SearchFilters.ALL_TIME.getDateFilter().endDate) }
                }
                // The error message from the caller is shown beneath the two range fields.
                DateRangeFilterComposable(
                    fromDate = startDate,
                    toDate = endDate,
                    onFromChange = onPickStartDate,
                    onToChange = onPickEndDate,
                    errorMessage = errorMessage
                )
            }
        }
    }
}

/**
 * An alternative field layout: a calendar IconButton on the left or right, the date text between,
 * and an optional arrow image at the end.
 */
@Composable
private fun dateFieldContent(
    height: Dp,
    horizontalPadding: Dp,
    iconRight: Boolean,
    withDropdownIcon: Boolean,
    width: Dp,
    onShowDatePicker: MutableState<Boolean>,
    iconHover: MutableState<Boolean>,
    isFocused: MutableState<Boolean>,
    date: MutableState<String>,
    formattedDate: String,
    placeHolder: String,
    textStyle: TextStyle,
    arrow: String,
) {

    Row(
        modifier = Modifier.height(height)
            .fillMaxWidth()
            .padding(start = horizontalPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left-icon layout; with the dropdown icon the icon column is a fixed 40dp box, otherwise
        // it only gets 10dp of end padding.
        if (!iconRight) {
            Column(
                modifier = (if (withDropdownIcon) {
                    Modifier.size(40.dp).padding(horizontal = 10.dp)
                } else Modifier.padding(end = 10.dp))
                    .focusable(false),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The IconButton is not focusable; its click only opens the picker and never
                // closes it.
                IconButton(
                    modifier = Modifier
                        .focusable(false)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            dateFieldIconEnter(iconHover, it)
                        }.onPointerEvent(PointerEventType.Exit) {
                            dateFieldIconExit(isFocused, iconHover, it)
                        },
                    onClick = { onShowDatePicker.value = true }
                ) {
                    dateFieldIcon(iconHover)
                }
            }
        }
        // Text width is the full width minus the padding and the icon room. Example: width 180dp,
        // padding 60dp and no dropdown icon give 90dp; with the dropdown icon, 180 - 60 - 80
        // leaves 40dp.
        Column(
            modifier = Modifier.width((width - horizontalPadding) - (if (withDropdownIcon) 80.dp else 30.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shows formattedDate when the formatted date string is non-blank, falling back to
            // that formatted string while formattedDate is still empty; with no date it shows the
            // placeholder.
            val text =
                if (formatToDateString(date.value).isNotBlank())
                    formattedDate.ifEmpty { formatToDateString(date.value) }
                else placeHolder
            // An explicit colour in textStyle wins; otherwise a set date is dark grey and the
            // placeholder light grey.
            val textColor =
                if (textStyle.color != Color.Unspecified) textStyle.color
                else if (formatToDateString(date.value).isNotBlank()) Color(0xFF434343)
                else Color(0xFF8E8E8E)

            Text(
                modifier = Modifier.padding(start = 10.dp),
                text = text,
                color = textColor,
                fontSize = textStyle.fontSize,
                fontFamily = textStyle.fontFamily
            )
        }
        // Right-icon layout, mirroring the left one with start padding instead of end padding.
        if (iconRight) {
            Column(
                modifier = (if (withDropdownIcon) {
                    Modifier.size(40.dp).padding(horizontal = 10.dp)
                } else Modifier.padding(start = 10.dp))
                    .focusable(false),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                IconButton(
                    modifier = Modifier
                        .focusable(false)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            dateFieldIconEnter(iconHover, it)
                        }.onPointerEvent(PointerEventType.Exit) {
                            dateFieldIconExit(isFocused, iconHover, it)
                        },
                    onClick = { onShowDatePicker.value = true }
                ) {
                    dateFieldIcon(iconHover)
                }
            }
        }
        // The arrow image is drawn only in the dropdown-icon variant; it has no click handler of
        // its own.
        if (withDropdownIcon) {
            Column(
                modifier = Modifier.size(40.dp).focusable(false)
                    .padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    modifier = Modifier.height(10.dp),
                    painter = svgResource(arrow),
                    contentDescription = "arrow icon",
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}

/**
 * Marks the calendar icon as hovered, which switches it to its hover image.
 */
private fun AwaitPointerEventScope.dateFieldIconEnter(iconHover: MutableState<Boolean>, event: PointerEvent) {
    iconHover.value = true
}

// The hover icon stays while the field is focused
private fun AwaitPointerEventScope.dateFieldIconExit(
    isFocused: MutableState<Boolean>,
    iconHover: MutableState<Boolean>,
    event: PointerEvent
) {
    if (!isFocused.value) iconHover.value = false
}

/**
 * The calendar image switches to its hover variant while iconHover is set, scaled to a 20dp
 * height.
 */
@Composable
private fun dateFieldIcon(iconHover: MutableState<Boolean>) {
    Image(
        svgResource(
            if (iconHover.value) "icons/calendar-filter-hover.svg"
            else "icons/calendar-filter.svg"
        ),
        "",
        contentScale = ContentScale.FillHeight,
        modifier = Modifier.height(20.dp)
    )
}

/**
 * On pointer enter the colour becomes the accent, as in the date filter helper.
 */
private fun AwaitPointerEventScope.statusFilterColorPress(
    color: MutableState<Color>,
    event: PointerEvent
) {
    color.value = Color(0xFF626FF5)
}

/**
 * On pointer exit: accent while focused, the given border colour otherwise.
 */
private fun AwaitPointerEventScope.statusFilterFocusedPress(
    color: MutableState<Color>,
    isFocused: MutableState<Boolean>,
    borderColor: Color,
    event: PointerEvent
) {
    color.value = if (isFocused.value) Color(0xFF626FF5) else borderColor
}

/**
 * Stores focus and sets the matching colour in one step.
 */
private fun statusFilterFocusChange(
    color: MutableState<Color>,
    isFocused: MutableState<Boolean>,
    borderColor: Color,
    focusState: FocusState
) {
    if (focusState.isFocused) {
        isFocused.value = true
        color.value = Color(0xFF626FF5)
    } else {
        isFocused.value = false
        color.value = borderColor
    }
}

// Content of the status filter drop-down row: the selected-status label with its
// count chip, and the arrow icon surface.
@Composable
private fun statusFilterDropDownContent(
    expanded: MutableState<Boolean>,
    selectedStatuses: List<String>,
    statusList: List<String>,
    allStatusText: String
) {
    Row(modifier = Modifier.defaultMinSize(minWidth = 255.dp)
        .height(46.dp)
        .width(250.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {

        // The arrow points up while the menu is open.
        val icon = if (expanded.value) "icons/arrow-up-filled.png" else "icons/arrow-down-filled.png"

        Column(modifier = Modifier.height(46.dp)
            .padding(start = 19.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                    Text(
                        text = buildAnnotatedString {
                            withStyle(style = SpanStyle(color = Color( 0XFFC1C1C1), fontSize = 16.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.regular)) {
                                // A fixed "Status: " prefix in light grey.
                                append("Status: ")
                            }

                            withStyle(style = SpanStyle(color = Color(0XFF777777), fontSize = 16.sp, fontWeight = FontWeight.W500, fontFamily = Roboto.regular)) {
                                // None selected or all selected shows allStatusText, otherwise
                                // only the first selected status. Example: two of five selected
                                // shows the first one, and the chip below adds "+1".
                                append(if(selectedStatuses.isNotEmpty()) if(selectedStatuses.size == statusList.size) allStatusText else selectedStatuses[0] else allStatusText)
                            }
                        },
                        modifier = Modifier.width(if((selectedStatuses.size > 1)) 160.dp else 190.dp) ,
                        lineHeight = 19.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
                // The chip appears when more than one but not all statuses are selected, counting
                // the ones not named. Example: three of five gives "+2".
                if(selectedStatuses.size > 1 && (selectedStatuses.size != statusList.size)) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        ChipComposable(
                            "+${(selectedStatuses.size - 1)}",
                            textColor = Color(0XFF626FF5),
                            hoveredTextColor = Color(0XFF626FF5),
                            backgroundColor = Color(0XFFE7EAFF),
                            borderColor = Color(0XFFE7EAFF),
                        )
                    }
                }
            }

        }
        Column(modifier = Modifier.height(46.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start) {
            // The arrow surface is not focusable, so keyboard focus skips it.
            Surface(
                modifier = Modifier
                    .focusable(enabled = false)
                    .padding(end = 20.dp)
                    .size(10.dp),
                shape = RoundedCornerShape(13.dp),
                color = Color.Transparent, contentColor = Color.Transparent
            ) {
                Image(painter = svgResource(icon),
                    contentDescription = "arrow icon", contentScale = ContentScale.Fit)
            }
        }
    }

}

/**
 * A status picker: a summary of the chosen statuses with a chevron and a Select label that opens a
 * menu holding a checkbox group and, when onGoToStatus is given, a divider and a link; every
 * change from the group goes straight to onClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatusFilterDropDown(
    selectedStatuses: List<String>, statusList: List<String>, onGoToStatus: (() -> Unit)? = null, onClick: (List<String>) -> Unit,
    f: Dp = 200.dp, debounceTime: Long = 0, allStatusText: String = stringResource(MR.strings.checkins_statuses_any_status)
) {
    // Only the open state is local; the selection always comes from selectedStatuses.
    var expanded by remember { mutableStateOf(false) }

    // Summary text: the selected statuses, or every status when nothing is selected.
    val txt = StringBuilder()
    // With nothing selected the summary lists every status, matching the menu, where an empty
    // selection ticks them all.
    if (selectedStatuses.isEmpty()) {
        statusList.forEach { item ->
            if (txt.isEmpty()) {
                // Keeps each item up to and including its last ")", so "Open (3) extra" shows as
                // "Open (3)". An item with no ")" shows whole.
                txt.append(item.dropLastWhile { ")" != it.toString() }.ifEmpty { item })
            } else {
                txt.append(", ").append(item.dropLastWhile { ")" != it.toString() }.ifEmpty { item })
            }
        }
    } else {
        // Selected statuses are trimmed and joined the same way as the full list.
        selectedStatuses.forEach { item ->
            if (txt.isEmpty()) {
                txt.append(item.dropLastWhile { ")" != it.toString() }.ifEmpty { item })
            } else {
                txt.append(", ").append(item.dropLastWhile { ")" != it.toString() }.ifEmpty { item })
            }
        }
    }

    val statusIcon = Icons.Filled.ChevronRight

    val statusText = txt.toString()

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // onExpandedChange flips the local flag rather than taking the proposed value.
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = {
                expanded = !expanded
            }
        ) {
            // menuAnchor makes this row the anchor and click target of the box.
            Row(
                modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 gives the summary the room left after the chevron and the Select label;
                // it wraps to two lines and then ellipsises.
                Text(
                    text = statusText,
                    style = TextStyle(
                        color = Color(0xFF000000), fontSize = 16.sp,
                        fontWeight = FontWeight.W400, fontFamily = Roboto.light,
                        letterSpacing = (-0.32).sp, textAlign = TextAlign.Start,
                        lineHeight = 20.8.sp
                    ),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp)
                )
                // The chevron's content description is the summary text itself.
                Icon(
                    imageVector = statusIcon,
                    contentDescription = statusText,
                    modifier = Modifier.padding(start = 4.dp, end = 4.dp).size(18.dp),
                    tint = CheckInColors.IconSecondary()
                )
                Text(
                    text = "Select",
                    style = TextStyle(
                        color = CheckInColors.BrandPrimary(),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.light,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.End,
                        lineHeight = 16.sp
                    ),
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .wrapContentWidth(align = Alignment.End)
                )
            }
            // The menu is shifted 120dp to the left and 3dp down, on a dim rounded background.
            DropdownMenu(
                offset = DpOffset((-120).dp, 3.dp),
                expanded = expanded,
                modifier = Modifier.background(
                    CheckInColors.SurfaceDim(),
                    shape = RoundedCornerShape(12.dp)
                ),
                onDismissRequest = { expanded = false }
            ) {
                Column(
                    modifier = Modifier
                        .width(250.dp)
                        // Extra room for the divider and the status automation link.
                        .height(if (onGoToStatus != null) f + 60.dp else f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The checkbox group row takes exactly f, so the extra 60dp above is left for
                    // the divider and the link.
                    Row(modifier = Modifier.height(f), verticalAlignment = Alignment.Top) {
                        // An empty selection passes the whole list, so every box starts ticked;
                        // changes are forwarded without closing the menu.
                        CheckboxGroupUi(
                            if (selectedStatuses.isEmpty()) statusList else selectedStatuses,
                            statusList, allStatusText, debounceTime, { onClick(it) }
                        )
                    }
                    if (onGoToStatus != null) {
                        Row(verticalAlignment = Alignment.Top) {
                            HorizontalDivider(PaddingValues(0.dp), 10.dp, 1.dp)
                        }
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                            // The link calls onGoToStatus and leaves expanded unchanged, so the
                            // menu stays open.
                            LinkButtonComposable(
                                onClick = {
                                    onGoToStatus()
                                },
                                text = stringResource(MR.strings.checkins_statuses_go_status_automation),
                                customTextStyle = TextStyle(
                                    color = Color(0xFF434343), fontSize = 14.sp,
                                    fontWeight = FontWeight.W400, fontFamily = Roboto.light,
                                    letterSpacing = (-0.32).sp, textAlign = TextAlign.Center,
                                    lineHeight = 18.sp
                                ),
                                height = 40.dp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns a Modifier that bundles the same hover and focus colour rules as the status filter
 * helpers: enter sets the accent, exit sets the accent or borderColor by focus, and a focus change
 * stores the flag with its colour.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun borderColor(
    color: MutableState<Color>,
    isFocused: MutableState<Boolean>,
    borderColor: Color
): Modifier {
    return Modifier
        .onPointerEvent(PointerEventType.Enter) {
            color.value = Color(0xFF626FF5)
        }
        .onPointerEvent(PointerEventType.Exit) {
            color.value = if (isFocused.value) Color(0xFF626FF5) else borderColor
        }
        .onFocusChanged { focusState ->
            if (focusState.isFocused) {
                isFocused.value = true
                color.value = Color(0xFF626FF5)
            } else {
                isFocused.value = false
                color.value = borderColor
            }
        }
}

// Drop-down with an arrow icon that lets the user pick several items from a checkbox list.
@Composable
@JvmName("ItemsFilterDropDownStrings")
fun ItemsFilterDropDown(
    selectedItems: List<String>,
    caption: String? = null,
    allCaption: String? = null,
    textWidth: Dp,
    useWidthForText: Boolean,
    items: List<String>,
    onClick: (
        List<String>
    ) -> Unit
) {
    Column(
        modifier = Modifier
            .padding(5.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The outer button's click does nothing; opening the menu is left to the inner button.
            TextButton(onClick = {}) {

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The open state is remembered inside the button's content, so it belongs to
                    // this row.
                    var expanded by remember { mutableStateOf(false) }
                    // the arrow points up while the menu is open
                    val icon = if (expanded) "arrow_up" else "arrow_down"
                    // Weight 10 without fill lets the caption shrink beside the arrow but not
                    // stretch past its own width.
                    TextButton(
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .weight(10F, false),
                        onClick = { expanded = true }
                    ) {
                        // allCaption when given, otherwise the any text followed by caption.
                        Text(text = allCaption ?: (stringResource(AR.strings.any) + " " + caption))
                    }
                    ItemsFilterDropDownArrowIcon(icon)

                    // Only a dismiss closes the menu; picking items keeps it open.
                    DropdownMenu(
                        expanded = expanded,
                        onDismissRequest = {expanded = false}
                    ) {
                        ItemsFilterDropDownItems(
                            selectedItems = selectedItems,
                            items = items,
                            allCaption = allCaption,
                            caption = caption,
                            onClick = {
                                onClick(it)
                            }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ItemsFilterDropDownArrowIcon(icon: String) {
    Image(
        painter = svgResource(icon),
        contentScale = ContentScale.Fit,
        contentDescription = "arrow icon"
    )
}

@Composable
private fun ItemsFilterDropDownItems(
    selectedItems: List<String>,
    items: List<String>,
    allCaption: String?,
    caption: String?,
    onClick: (
        List<String>,
    ) -> Unit
) {
    // The menu body is a fixed 200 by 200dp box.
    Column(
        modifier = Modifier
            .width(200.dp)
            .height(200.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .height(210.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // An empty selection ticks every item; the all label falls back to the any text
            // followed by caption.
            CheckboxGroupUi(
                selectedStatuses = if (selectedItems.isEmpty()) items else selectedItems,
                values = items,
                allText = allCaption?: stringResource(AR.strings.any) +" "+caption
            ) {
                onClick(it)
            }
        }
    }
}

/**
 * Sets the row hover flag outright on pointer enter.
 */
private fun AwaitPointerEventScope.checkBoxDropDownItemFilterFocusGained(rowFocused: MutableState<Boolean>, event: PointerEvent) {
    rowFocused.value = true
}
/**
 * Clears the row hover flag outright on pointer exit.
 */
private fun AwaitPointerEventScope.checkBoxDropDownItemFilterFocusLost(rowFocused: MutableState<Boolean>, event: PointerEvent) {
    rowFocused.value = false
}

/*
 * Content of one filter item row: a checkbox and the item label, plus a clickable
 * surface that is shown only when [showOnly] is set and the row is focused.
 */
@Composable
private fun <T> checkBoxDropDownItemFilterLambda6_0(
    showOnly: Boolean,
    focused: MutableState<Boolean>,
    subList: List<DdlItem<T>>?,
    temp: DdlItem<T>,
    onSelectItem: (DdlItem<T>, Boolean) -> Unit,
    onlyFocused: MutableState<Boolean>,
    interactionSource: MutableInteractionSource
) {
    Row(
        modifier = Modifier.fillMaxHeight().background(Color.White),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Column {
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Column(
                    modifier = Modifier
                        .padding(start = 12.5.dp)
                ) {
                    // Checked uses contains, equality of the whole item, whereas
                    // CheckBoxDropDownItemFilter matches by id; the new checkbox value is passed
                    // as the flag, while the Only surface passes true.
                    CheckboxUI(
                        checked = subList?.contains(temp) == true,
                        size = 32.dp,
                        onCheckedChange = { onSelectItem(temp, it) },
                        backgroundColor = Color(0xFFFFFFFF),
                        backgroundHoverColor = Color(0xFFF0F1FC),

                        )
                }

                Column {
                    // Selected items are drawn in the accent colour, the rest in grey, on a single
                    // line.
                    Text(
                        text = temp.text,
                        color = if (subList?.contains(temp) == true) Color(0xFF626FF5) else Color(0xFF777777),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto.regular,
                        maxLines = 1
                    )
                }
            }
        }

        // The Only surface appears only while the row is focused and showOnly is set.
        if (showOnly && focused.value) {
            Column(
                modifier = Modifier
                    .padding(end = 15.dp)
            ) {
                // The surface shares the row's interaction source and draws no indication; while
                // hovered it gets a lighter fill and an accent border.
                Surface(
                    modifier = Modifier
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(
                            eventType = PointerEventType.Enter,
                            onEvent = { onlyFocused.value = true }
                        )
                        .onPointerEvent(
                            eventType = PointerEventType.Exit,
                            onEvent = { onlyFocused.value = false }
                        )
                        .background(Color.White)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {
                            onSelectItem(temp, true)
                        }),
                    shape = RoundedCornerShape(4.dp),
                    color = if (onlyFocused.value) Color(0xFFF7F8FC) else Color(0xFFEBEBEB),
                    contentColor = if (onlyFocused.value) Color(0xFFF7F8FC) else Color(0xFFEBEBEB),
                    border = BorderStroke(
                        width = 1.dp,
                        color = if (onlyFocused.value) Color(0xFF626FF5) else Color(0xFFEBEBEB)
                    ),
                    elevation = 0.dp
                ) {
                    // The label colour follows the same hover flag as the surface.
                    OnlyOptionLabel(onlyFocused)
                }
            }
        }
    }
}

@Composable
private fun <T> CheckBoxDropDownFilterContent(
    width: Dp,
    height: Dp,
    expanded: MutableState<Boolean>,
    buttonTextWidth: Dp,
    buttonTextStyle: TextStyle,
    previewPlaceholder: String,
    buttonSpanStyle: SpanStyle,
    selectedValues: List<DdlItem<T>>,
    items: List<DdlItem<T>>,
    selectedAllPlaceholder: String,
    multipleSelectionLabel: PluralsResource,
) {
    // The header content is exactly width by height, with the text on the left and the arrow on
    // the right.
    Row(
        modifier = Modifier.width(width).height(height),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The arrow points up while the menu is open.
        val icon =
            if (expanded.value) "icons/arrow-up-filled.png" else "icons/arrow-down-filled.png"
        Column(
            modifier = Modifier
                .run { this.height(46.dp) }
                .padding(start = 19.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        modifier = Modifier.width(buttonTextWidth),
                        text = buildAnnotatedString {
                            // The light grey "<placeholder>: " prefix appears only when
                            // previewPlaceholder is non-empty.
                            if (previewPlaceholder.isNotEmpty()) {
                                val text = "$previewPlaceholder: "
                                withStyle(style = SpanStyle(
                                    color = Color(0xFFC1C1C1),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular
                                )
                                ) {
                                    append(text)
                                }
                            }
                            withStyle(style = buttonSpanStyle) {
                                // Example: two of six selected passes 2 to pick the plural form,
                                // then 2 and the first item's text as format arguments; none or
                                // all six selected shows selectedAllPlaceholder.
                                val selectValue =
                                    if (!selectedValues.isNullOrEmpty() && selectedValues.size != items.size) {
                                        //some, but not all, items are selected
                                        stringResource(
                                            multipleSelectionLabel,
                                            selectedValues.size,
                                            selectedValues.size,
                                            selectedValues[0].text,
                                        )
                                    } else {
                                        selectedAllPlaceholder
                                    }
                                append(selectValue)
                            }
                        },
                        textAlign = TextAlign.Start,
                        style = buttonTextStyle,
                        lineHeight = 19.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }
        // The arrow column matches the header height so the arrow stays vertically centred.
        Column(modifier = Modifier.height(height),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start) {
            Surface(
                modifier = Modifier
                    .focusable(enabled = false)
                    .padding(end = 20.dp)
                    .size(10.dp),
                shape = RoundedCornerShape(13.dp),
                color = Color.Transparent,
                contentColor = Color.Transparent,
            ) {
                CheckBoxDropDownFilterArrow(icon)
            }
        }
    }
}

@Composable
private fun CheckBoxDropDownFilterArrow(icon: String) {
    Image(
        painter = svgResource(icon),
        contentDescription = "arrow icon",
        contentScale = ContentScale.Fit
    )
}

/**
 * Stores the text, then either hands it to onSearch or, without one, filters items locally.
 */
private fun <T> onSearchTextChanged(
    searchText: MutableState<String>,
    onSearch: ((String) -> Unit)?,
    filteredItems: MutableState<List<DdlItem<T>>>,
    items: List<DdlItem<T>>,
    text: String
) {
    searchText.value = text
    if (onSearch != null) {
        onSearch(text)
    } else {
        // Without an external search handler the items are filtered locally, ignoring case
        filteredItems.value = items.filter {
            // Example: typing "ab" keeps items labelled "Tab" and "ABC", since both sides are
            // lowercased before the contains test.
            it.text.lowercase()
                .contains(text.lowercase())
        }
    }
}

/**
 * The checked flag is not consulted, so checking and unchecking the all row both report the full
 * selection: null when selectAllReturnNull is set, every item otherwise.
 */
private fun <T> onSelectAllChanged(
    selectAllReturnNull: Boolean,
    onSelectItem: (List<DdlItem<T>>?) -> Unit,
    items: List<DdlItem<T>>,
    checked: Boolean
) {
    if (selectAllReturnNull) onSelectItem(null) else onSelectItem(items)
}

@Composable
private fun <T> checkBoxDropDownItemRow(
    selectedValues: List<DdlItem<T>>?,
    showOnly: Boolean,
    onSelectItem: (List<DdlItem<T>>?) -> Unit,
    isMultiCheck: Boolean,
    items: List<DdlItem<T>>,
    searchText: MutableState<String>,
    expanded: MutableState<Boolean>,
    dropDownDismissed: MutableState<Boolean>,
    index: Int,
    item: DdlItem<T>
) {
    // Turns the row's (item, isOnly) report into a whole new selection list for the filter's
    // callback.
    CheckBoxDropDownItemFilter(
        item = item,
        selectedValues = selectedValues,
        showOnly = showOnly,
        onSelectItem = { selected, isOnly ->
            if (isOnly) {
                // Only replaces the selection with this item alone, in both single- and
                // multi-check mode.
                onSelectItem(listOf(selected))
            } else if (isMultiCheck) {
                // Multi-check with a selection: copy it and toggle the clicked item. Example: with
                // [A, B] selected, clicking B reports [A] and clicking C reports [A, B, C].
                if (selectedValues != null) {
                    val selectedItems = mutableListOf<DdlItem<T>>()
                    selectedItems.addAll(selectedValues)

                    if (selectedValues.contains(selected)) {
                        selectedItems.remove(selected)
                    } else {
                        selectedItems.add(selected)
                    }

                    // An empty selection falls back to all items
                    if (selectedItems.isEmpty()) {
                        // Example: with [A] selected, clicking A empties the copy, so every item
                        // is reported and the header shows the all placeholder.
                        onSelectItem(items)
                    } else {
                        onSelectItem(selectedItems)
                    }
                } else {
                    // A null selection reports just the clicked item.
                    onSelectItem(listOf(selected))
                }
            } else {
                // Single-check closes the menu, clears the dismissed flag so the next header click
                // opens it again, clears the search text, then reports the one item.
                expanded.value = false
                dropDownDismissed.value = false
                searchText.value = ""
                onSelectItem(listOf(selected))
            }
        }
    )
}

// Colours of the status filter drop-down.
internal object CheckInColors {
    /**
     * Each function returns a fixed colour; BrandPrimary is the same accent used for focused
     * borders throughout these controls.
     */
    fun IconSecondary() = Color(0xFF777777)
    fun BrandPrimary() = Color(0xFF626FF5)
    fun Surface() = Color.White
    fun SurfaceDim() = Color(0xFFF6F6F6)
}

// Header row of the generic items drop-down: caption with the current selection, an optional "+N"
// chip and the arrow icon (the DdlItem<T> form of FiltersComposableKt.3's ItemsFilterDropDownBody).
@Composable
private fun <T> ItemsFilterDropDownBody(
    width: Dp,
    expanded: MutableState<Boolean>,
    useWidthForText: Boolean,
    selectedItems: List<DdlItem<T>>,
    items: List<DdlItem<T>>,
    caption: String,
    allCaption: String?
) {
    // The header is 46dp tall and exactly width wide, with the caption block on the left and the
    // arrow on the right.
    Row(
        modifier = Modifier.height(46.dp).width(width),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val icon = if (expanded.value) "icons/arrow-up-filled.png" else "icons/arrow-down-filled.png"
        Column(
            modifier = Modifier.height(46.dp).padding(start = 19.dp),
            verticalArrangement = Arrangement.Center
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With useWidthForText the caption gets 160dp when the chip may show, more than
                // one selected, and 190dp otherwise; without it the text takes its natural width.
                val textModifier = if (useWidthForText) {
                    Modifier.width(if (selectedItems.size > 1) 160.dp else 190.dp)
                } else {
                    Modifier
                }
                Column {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                SpanStyle(
                                    color = Color(0xFFC1C1C1),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular
                                )
                            ) {
                                append("$caption: ")
                            }
                            withStyle(
                                SpanStyle(
                                    color = Color(0xFF777777),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular
                                )
                            ) {
                                // Example: three items with all selected, or none, shows
                                // allCaption or the any fallback; one or two of three shows only
                                // the first selected item's text.
                                append(
                                    if (selectedItems.isNotEmpty()) {
                                        if (selectedItems.size == items.size) {
                                            allCaption ?: (stringResource(AR.strings.any) + " " + caption)
                                        } else {
                                            selectedItems[0].text
                                        }
                                    } else {
                                        allCaption ?: (stringResource(AR.strings.any) + " " + caption)
                                    }
                                )
                            }
                        },
                        modifier = textModifier,
                        lineHeight = 19.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The chip appears when more than one but not all items are selected, counting the
                // ones not named: two of three gives "+1".
                if (selectedItems.size > 1 && selectedItems.size != items.size) {
                    Column {
                        ChipComposable(
                            "+" + (selectedItems.size - 1),
                            Color(0xFF626FF5),
                            Color(0xFF626FF5),
                            Color(0xFFE7EAFF),
                            Color(0xFFE7EAFF)
                        )
                    }
                }
            }
        }
        Column(
            modifier = Modifier.height(46.dp),
            verticalArrangement = Arrangement.Center
        ) {
            // The arrow surface is not focusable, so keyboard focus skips it.
            Surface(
                modifier = Modifier
                    .focusable(false)
                    .padding(end = 20.dp)
                    .size(10.dp),
                shape = RoundedCornerShape(13.dp),
                color = Color.Transparent,
                contentColor = Color.Transparent
            ) {
                ItemsFilterDropDownArrowIcon(icon)
            }
        }
    }
}

// Menu of the generic items drop-down: a checkbox group of the items, all of them ticked while
// nothing is selected.
@Composable
private fun <T> dropDownMenuContent(
    selectedItems: List<DdlItem<T>>,
    items: List<DdlItem<T>>,
    allCaption: String?,
    caption: String,
    onClick: (List<DdlItem<T>>) -> Unit
) {
    // The menu body is a fixed 200 by 200dp box; an empty selection ticks every item and each
    // change goes to onClick.
    Column(modifier = Modifier.width(200.dp).height(200.dp)) {
        GenericCheckboxGroup(
            if (selectedItems.isEmpty()) items else selectedItems,
            items,
            allCaption ?: (stringResource(AR.strings.any) + " " + caption),
            onClick
        )
    }
}

// Label of the "Only" option of a filter row; accent coloured while hovered.
@Composable
internal fun OnlyOptionLabel(onlyFocused: MutableState<Boolean>) {
    // Padding of 6 by 2dp keeps the label clear of the rounded border drawn around it.
    Text(
        text = "Only",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = if (onlyFocused.value) Color(0xFF626FF5) else Color(0xFF777777),
        fontSize = 12.sp,
        fontFamily = Roboto.regular
    )
}
