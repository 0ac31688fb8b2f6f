package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.StringItem

// This file shows part 30 of 69 of the top-level functions of CheckInManualTestFormComposable.kt.
// This part holds the multiple-selection button: its focus and hover state, key and pointer handling, and styling.
// Members used here, declared in other parts:
// private fun buttonMultipleSelectionLambda4(colorDelegate: MutableState<Color>): Color
// private fun buttonMultipleSelectionLambda7(isHovered: MutableState<Boolean>, colorDelegate: MutableState<Color>, scope: AwaitPointerEventScope, event: PointerEvent): Unit
// private fun buttonMultipleSelectionLambda8(isFocused: MutableState<Boolean>, isHovered: MutableState<Boolean>, colorDelegate: MutableState<Color>, scope: AwaitPointerEventScope, event: PointerEvent): Unit
// private fun buttonMultipleSelectionLambda9(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, colorDelegate: MutableState<Color>, state: FocusState): Unit
// private fun buttonMultipleSelectionLambda11(textButton: StringItem, rowScope: RowScope)
// private fun buttonMultipleSelectionLambda12(fRequester: FocusRequester, disposableEffectScope: DisposableEffectScope): DisposableEffectResult
@Composable
fun buttonMultipleSelection(
    textButton: StringItem,
    currentValues: List<String>,
    enabled: Boolean,
    onTab: (() -> Unit)? = null,
    onFocus: ((Boolean) -> Unit)? = null,
    onClick: ((value: String) -> Unit)
) {
    val focusManager: FocusManager = LocalFocusManager.current
    // Remembered so that the focusRequester modifier, the click handler and the effect below all
    // use the same instance across recompositions.
    val fRequester: FocusRequester = remember { FocusRequester() }
    val isFocused: MutableState<Boolean> = remember { mutableStateOf(false) }
    val isHovered: MutableState<Boolean> = remember { mutableStateOf(false) }
    // Held across recompositions so the hover and focus handlers can update it; it is read only
    // when the item is not selected and is focused or hovered.
    val colorDelegate: MutableState<Color> = remember {
        mutableStateOf(Color(0xFFEBEDFF))
    }
    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
    )
    val shape = RoundedCornerShape(7.dp)
    // Selection (currentValues contains textButton.id) decides the colours before focus or hover
    // does. When disabled, only selection matters.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = if (currentValues.contains(textButton.id)) {
            Color.White
        } else {
            if (isFocused.value || isHovered.value) buttonMultipleSelectionLambda4(colorDelegate = colorDelegate)
            else Color(0xFFEFEFEF)
        },
        contentColor = if (currentValues.contains(textButton.id)) {
            Color.White
        } else {
            if (isFocused.value || isHovered.value) buttonMultipleSelectionLambda4(colorDelegate = colorDelegate)
            else Color(0xFFEFEFEF)
        },
        disabledBackgroundColor = if (currentValues.contains(textButton.id)) {
            Color.White
        } else {
            Color(0xFFEFEFEF)
        },
        disabledContentColor = if (currentValues.contains(textButton.id)) {
            Color.White
        } else {
            Color(0xFFEFEFEF)
        },
    )
    val values = PaddingValues(
        start = 8.dp,
        top = 0.dp,
        end = 8.dp,
        bottom = 0.dp,
    )
    // The border colour depends only on selection, not on enabled, focus or hover.
    val stroke = BorderStroke(
        width = 1.dp,
        color = if (currentValues.contains(textButton.id)) Color(0xFF626FF5) else Color(0xFFEFEFEF),
    )
    val modifier = Modifier
        .focusRequester(focusRequester = fRequester)
        .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
        .onKeyEvent { event: KeyEvent ->
            if (Key.Tab == event.key && event.type == KeyEventType.KeyDown) {
                // A supplied onTab replaces the default move to the next focusable element.
                if (onTab == null) {
                    focusManager.moveFocus(FocusDirection.Next)
                } else {
                    onTab.invoke()
                }
                // Tab is reported as handled, so focus moves only once.
                return@onKeyEvent true
            }
            // Every other key is also reported as handled, so it does not reach later key
            // handlers.
            return@onKeyEvent true
        }
        .onPointerEvent(
            eventType = PointerEventType.Enter,
            onEvent = {
                buttonMultipleSelectionLambda7(
                    isHovered = isHovered,
                    colorDelegate = colorDelegate,
                    scope = this,
                    event = it,
                )
            },
        )
        .onPointerEvent(
            eventType = PointerEventType.Exit,
            onEvent = {
                buttonMultipleSelectionLambda8(
                    isFocused = isFocused,
                    isHovered = isHovered,
                    colorDelegate = colorDelegate,
                    scope = this,
                    event = it,
                )
            },
        )
        .onFocusChanged { state ->
            buttonMultipleSelectionLambda9(
                isFocused = isFocused,
                onFocus = onFocus,
                colorDelegate = colorDelegate,
                state = state,
            )
        }
    Button(
        onClick = {
            fRequester.requestFocus()
            onClick.invoke(textButton.id)
        },
        modifier = modifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = stroke,
        colors = colors,
        contentPadding = values,
    ) {
        buttonMultipleSelectionLambda11(textButton = textButton, rowScope = this)
    }
    // Keyed on Unit, so the effect starts once when the button enters composition and is not
    // restarted on recomposition.
    DisposableEffect(Unit) {
        buttonMultipleSelectionLambda12(fRequester = fRequester, disposableEffectScope = this)
    }
}
