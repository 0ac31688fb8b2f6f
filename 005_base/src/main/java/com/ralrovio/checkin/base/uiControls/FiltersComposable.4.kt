package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent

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
    val textFieldFocusRequester = remember { FocusRequester() }
    val isTextFieldFocused: MutableState<Boolean> = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val iconHover = remember { mutableStateOf(false) }

    // The arrow points up while the picker is open and down while it is closed.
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

        // A null border in either state means the Surface draws no border in that state.
        val datePickerFieldBorder =
            if (isTextFieldFocused.value) focusedBorder
            else border

        // These lambdas are remembered without keys. They only capture states that are themselves
        // remembered, so the same instances persist across recompositions.
        val onPointerEnter = remember<(AwaitPointerEventScope, PointerEvent) -> Unit> {
            { scope, event -> onPointerEnter(iconHover, isTextFieldFocused, scope, event) }
        }
        val onPointerExit = remember<(AwaitPointerEventScope, PointerEvent) -> Unit> {
            { scope, event -> onPointerExit(isTextFieldFocused, iconHover, scope, event) }
        }
        val onFocusChange = remember<(FocusState) -> Unit> {
            { onFocusChange(isTextFieldFocused, iconHover, it) }
        }
        // Focus is requested after opening so that, in the mode without a dropdown icon, the
        // focus-driven sync above keeps the picker open.
        val onClick =
            remember<() -> Unit>(onShowDatePicker) {
                {
                    onShowDatePicker.value = true
                    textFieldFocusRequester.requestFocus()
                }
            }
        // Only Tab on KeyDown is handled, so KeyUp does not move focus a second time. Returning
        // true stops other handlers from also acting on the Tab.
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

private fun onPointerEnter(
    iconHover: MutableState<Boolean>,
    isFocused: MutableState<Boolean>,
    scope: AwaitPointerEventScope,
    event: PointerEvent
) {
    iconHover.value = true
    if (!isFocused.value) {
        // While unfocused, enter and exit changes are consumed so outer handlers don't see them.
        // Once focused, they pass through.
        event.changes.forEach { it.consume() }
    }
}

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

private fun onFocusChange(
    isFocused: MutableState<Boolean>,
    iconHover: MutableState<Boolean>,
    state: FocusState
) {
    // This copies the real focus state, which the border choice and the pointer handlers read.
    isFocused.value = state.isFocused
    // Hover is cleared on any focus change, so the calendar icon's cursor falls back to the
    // default until the pointer enters again.
    iconHover.value = false
}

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

    // Without a dropdown icon, the picker's open state mirrors focus on every recomposition, so
    // losing focus closes it. With the icon, this is skipped and only the arrow click or the field
    // click changes it.
    if (!withDropdownIcon)
        onShowDatePicker.value = isFocused.value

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

            // Three layouts exist: the calendar icon on the right, the arrow on the right, or the
            // calendar icon on the left. If iconRight is false and withDropdownIcon is true, the
            // left calendar layout is used, with no arrow and no focus sync.
            if (iconRight && !withDropdownIcon) {
                // The placeholder shows when the date is empty or formattedDate is exactly "".
                // With the default formattedDate of "", the placeholder always shows. A null
                // formattedDate does not count as empty, so the date text shows.
                StyledText(text = if (date.value == "" || formattedDate == "") placeHolder else date.value, style = textStyle, modifier = Modifier.weight(1f).padding(end=1.5.dp))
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
                StyledText(text = if (date.value == "" || formattedDate == "") placeHolder else date.value, style = textStyle, modifier = Modifier.weight(1f).padding(start=1.5.dp))
                Icon(
                    painter = painterResource(arrow),
                    contentDescription = "",
                    modifier = Modifier
                        .size(iconSize)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .clickable {
                            // This toggle is the only way to close the picker in dropdown mode,
                            // since focus no longer drives the open state.
                            onShowDatePicker.value = !onShowDatePicker.value
                        }
                )
            } else {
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
