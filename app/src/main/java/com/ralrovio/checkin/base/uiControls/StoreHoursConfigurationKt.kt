/*
 * Helpers for a store-hours copy panel. They forward optional callbacks, set hover flags from
 * pointer events, draw a right-aligned text row whose color shows disabled or selected state, and
 * track checkbox state across seven per-day MutableState flags plus an aggregate "all" flag. One
 * helper derives the all flag from the day flags, and another pushes a toggled all flag down to
 * every day.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.core.StoreHour
import com.ralrovio.checkin.base.util.Roboto

private fun onCopyAllChanged(
    onCopyAll: ((value: Boolean, item: StoreHour) -> Unit)?,
    item: StoreHour,
    value: Boolean,
){
    // The ?.invoke turns a null callback into a no-op, so the handler may be omitted.
    onCopyAll?.invoke(value, item);
}

private fun onCopyDayChanged(
    onChange: ((value: Boolean, index: Int, item: StoreHour) -> Unit)?,
    item: StoreHour,
    value: Boolean,
    index: Int,
){
    // Same null-safe forwarding, and index is passed through unchecked.
    onChange?.invoke(value, index, item);
}

internal fun storeHoursDdlRowHoverOn(
    selectionHover: MutableState<Boolean>,
    ev: AwaitPointerEventScope,
    event: PointerEvent
){
    // Writing the MutableState recomposes any composable that reads it.
    selectionHover.value = true;
}

internal fun storeHoursDdlRowHoverOff(
    selectionHover: MutableState<Boolean>,
    ev: AwaitPointerEventScope,
    event: PointerEvent
){
    // Counterpart to the hover-on helper; it resets the flag to false.
    selectionHover.value = false;
}

@Composable
internal fun storeHoursDdlRowText(
    isDisabled: Boolean,
    textValue: String,
    selectedValue: String,
){
    // A disabled row stays grey even when textValue equals selectedValue.
    val textColor: Color = if (isDisabled) {
        Color(0xFFC4C4C4)
    } else {
        // Selection uses exact string equality, so the comparison is case-sensitive and
        // whitespace-sensitive.
        if (textValue == selectedValue) {
            Color(0xFF626FF5)
        } else Color(0xFF434343)
    }
    // fillMaxWidth with Arrangement.End pushes the text to the right edge, and the 10dp end
    // padding keeps it off the border.
    Row(
        modifier = Modifier.padding(
            start = 0.dp,
            top = 5.dp,
            end = 10.dp,
            bottom = 5.dp
        ).fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = textValue,
            color = textColor,
            fontSize = 13.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight(400),
            fontFamily = Roboto.regular,
            letterSpacing = (-0.16).sp,
            textAlign = TextAlign.Right,
            lineHeight = 11.sp,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

private fun storeHoursCopyRowsAllIsChecked(
    checkAll: MutableState<Boolean>,
    checkMonday: MutableState<Boolean>,
    checkTuesday: MutableState<Boolean>,
    checkWednesday: MutableState<Boolean>,
    checkThursday: MutableState<Boolean>,
    checkFriday: MutableState<Boolean>,
    checkSaturday: MutableState<Boolean>,
    checkSunday: MutableState<Boolean>,
){
    // True only when all seven days are checked; for example, six checked and Sunday unchecked
    // gives false.
    checkAll.value = checkMonday.value && checkTuesday.value && checkWednesday.value && checkThursday.value && checkFriday.value && checkSaturday.value && checkSunday.value;
}

// Toggles "copy all" and applies the new state to every day.
private fun storeHoursCopyRowsAllClicked(
    checkAll: MutableState<Boolean>,
    checkMonday: MutableState<Boolean>,
    checkTuesday: MutableState<Boolean>,
    checkWednesday: MutableState<Boolean>,
    checkThursday: MutableState<Boolean>,
    checkFriday: MutableState<Boolean>,
    checkSaturday: MutableState<Boolean>,
    checkSunday: MutableState<Boolean>,
    onCopyAll: (Boolean) -> Unit,
    value: Boolean,
){
    // The flag is flipped first and the days then copy the new value, so if all was false and only
    // Monday was true, every day becomes true.
    checkAll.value = !checkAll.value;
    checkMonday.value = checkAll.value;
    checkTuesday.value = checkAll.value;
    checkWednesday.value = checkAll.value;
    checkThursday.value = checkAll.value;
    checkFriday.value = checkAll.value;
    checkSaturday.value = checkAll.value;
    checkSunday.value = checkAll.value;

    // The callback gets the post-toggle state, after every day flag has already been set.
    onCopyAll.invoke(checkAll.value);
}

private fun storeHoursCopyRowChecked(onCheck: () -> Unit, value: Boolean){
    // onCheck takes no arguments, so the caller's closure must carry any context it needs.
    onCheck.invoke();
}
