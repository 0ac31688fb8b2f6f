package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.SearchFilters
import dev.icerock.moko.resources.compose.stringResource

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

    val date: MutableState<DateFilter> = remember { mutableStateOf(itemSelected) }
    val expanded: MutableState<Boolean> = remember { mutableStateOf(false) }
    // Kept in remembered state so the requester attached by the modifier and the one used in the
    // click handler stay the same instance across recompositions.
    val focusRequester = remember { mutableStateOf(FocusRequester()) }
    val color = remember { mutableStateOf(Color.Transparent) }
    val isFocused = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val borderColor = Color(0xFFE0E0E0)

    // Overwritten on every recomposition, so the caller's itemSelected always wins; the remembered
    // initial value only matters for the first composition.
    date.value = itemSelected
    // A non-null customFilters replaces the defaults entirely, so an empty list gives an empty
    // menu rather than the defaults.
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
                .onPointerEvent(PointerEventType.Enter) { onPointerEnter(color, this, it) }
                .onPointerEvent(PointerEventType.Exit) {
                    onPointerExit(color, isFocused, borderColor, this, it)
                }
                .onFocusChanged { onFocusChange(color, isFocused, borderColor, it) }
                .clickable {
                    // The same click both opens and closes the menu.
                    expanded.value = !expanded.value
                    // Requesting focus on click lets onFocusChanged update isFocused, which
                    // switches the border to the focus colour.
                    focusRequester.value.requestFocus()
                }
                .pointerHoverIcon(PointerIcon.Companion.Hand.takeIf { !expanded.value } ?: PointerIcon.Default)
                // Tab moves focus to the next element; every key event is consumed.
                .onKeyEvent {
                    // Checking only KeyDown means one Tab press moves focus once instead of again
                    // on KeyUp.
                    if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    true
                },
            shape = roundedCornerShape, color = Color.White, contentColor = Color.White,
            border = BorderStroke(1.dp, if (isFocused.value) Color(0xFF626FF5) else borderColor), elevation = 0.dp
        ) {
            dateFilterContent(expanded, date)
        }

        // Placed in the same Box as the surface so the menu is anchored at its top-start corner.
        DropdownMenu(
            expanded = expanded.value, onDismissRequest = { expanded.value = false }, modifier = Modifier.background(Color.White)
        ) {
            dropdownContent(showRangeComponent, date, dateFilters, onClick, expanded, errorMessage)
        }
    }
}
