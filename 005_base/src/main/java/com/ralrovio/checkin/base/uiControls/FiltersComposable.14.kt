package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.svgResource

private fun AwaitPointerEventScope.dateFieldIconEnter(iconHover: MutableState<Boolean>, event: PointerEvent) {
    // The event is ignored; any enter shows the hover icon.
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

private fun AwaitPointerEventScope.statusFilterColorPress(
    color: MutableState<Color>,
    event: PointerEvent
) {
    // This accent value must match the focused color used below.
    color.value = Color(0xFF626FF5)
}

private fun AwaitPointerEventScope.statusFilterFocusedPress(
    color: MutableState<Color>,
    isFocused: MutableState<Boolean>,
    borderColor: Color,
    event: PointerEvent
) {
    // A focused field keeps the accent color; otherwise the color falls back to the border color
    // passed in, so the highlight set on press does not persist after focus is lost.
    color.value = if (isFocused.value) Color(0xFF626FF5) else borderColor
}

private fun statusFilterFocusChange(
    color: MutableState<Color>,
    isFocused: MutableState<Boolean>,
    borderColor: Color,
    focusState: FocusState
) {
    // The flag and the color are set together, so handlers that read isFocused see the same state
    // the border shows.
    if (focusState.isFocused) {
        isFocused.value = true
        color.value = Color(0xFF626FF5)
    } else {
        isFocused.value = false
        color.value = borderColor
    }
}
