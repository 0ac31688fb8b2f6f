package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.StringItem

// Selectable button with focus, hover and Tab key handling.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ButtonSelection(
    value: StringItem,
    currentValue: String,
    enabled: Boolean,
    onTab: (() -> Unit)? = null,
    setFocus: Boolean = false,
    focusRequester: FocusRequester = FocusRequester(),
    onFocus: ((Boolean) -> Unit)? = null,
    onClick: (value: String) -> Unit
) {
    val focusManager = LocalFocusManager.current
    // Only the first focusRequester is kept; a different one passed on a later recomposition is
    // ignored.
    val fRequester = remember { focusRequester }

    var isFocused by remember { mutableStateOf(false) }
    var isHovered by remember { mutableStateOf(false) }
    // Used only while focused or hovered; otherwise the fixed grey applies.
    val color = remember { mutableStateOf(Color(0xFFEBEDFF)) }
    val elevation =
        ButtonDefaults.elevation(
            defaultElevation = 0.dp
        )
    val shape = RoundedCornerShape(7.dp)
    // Selection matches currentValue against the item id, not its displayed name.
    val isSelected = currentValue == value.id
    val colors =
        ButtonDefaults.buttonColors(
            backgroundColor =
                if (isSelected) Color.White
                else if (!isFocused && !isHovered) Color(0xFFEFEFEF) else color.value,
            contentColor =
                if (isSelected) Color.White
                else if (!isFocused && !isHovered) Color(0xFFEFEFEF) else color.value,
            disabledBackgroundColor = if (isSelected) Color.White else Color(0xFFEFEFEF),
            disabledContentColor = if (isSelected) Color.White else Color(0xFFEFEFEF)
        )
    val contentPadding = PaddingValues(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 0.dp)
    val border = BorderStroke(1.dp, if (isSelected) Color(0xFF626FF5) else Color(0xFFEFEFEF))
    val modifier =
        Modifier.defaultMinSize(minWidth = 45.dp)
            .focusRequester(fRequester)
            .pointerHoverIcon(
                if (enabled) PointerIcon.Hand else PointerIcon.Default,
                overrideDescendants = false
            )

    // Rebuilt only when onTab or focusManager changes, so the key handler is not recreated on
    // every recomposition.
    val handleKey: (KeyEvent) -> Boolean =
        remember(onTab, focusManager) {
            { keyEvent ->
                if (keyEvent.key == Key.Tab && keyEvent.type == KeyEventType.KeyDown) {
                    // Without onTab, Tab moves focus to the next element; with onTab, the caller
                    // decides and focus is not moved here.
                    if (onTab == null) {
                        focusManager.moveFocus(FocusDirection.Next)
                    } else {
                        onTab.invoke()
                    }
                }
                // Returning true for every key event consumes all keys, not only Tab, and Tab
                // key-up as well, so none of them reach parent key handlers.
                true
            }
        }

    Button(
        onClick = remember(value, onClick) { { onClick.invoke(value.id) } },
        elevation = elevation,
        shape = shape,
        colors = colors,
        enabled = enabled,
        contentPadding = contentPadding,
        border = border,
        modifier =
            modifier
                .onKeyEvent(handleKey)
                .onPointerEvent(PointerEventType.Enter) { isHovered = true }
                .onPointerEvent(PointerEventType.Exit) {
                    // If the button still has focus when the pointer leaves, it keeps blueColor
                    // instead of dropping back to whiteGrey.
                    if (isFocused) color.value = blueColor else color.value = whiteGrey
                    isHovered = false
                }
                .onFocusChanged(
                    remember(onFocus) {
                        {
                            // isFocused is set first because the color choice below reads it.
                            isFocused = it.isFocused
                            if (onFocus != null) {
                                onFocus(it.isFocused)
                            }
                            if (isFocused) color.value = blueColor else color.value = whiteGrey
                        }
                    }
                )
    ) { StyledText(value.name, FontSize.NORMAL, FontWeight.Medium, textAlign = TextAlign.Center) }

    // Keyed on Unit, so focus is requested at most once, on first composition; setFocus turning
    // true later has no effect.
    LaunchedEffect(Unit) {
        if (setFocus) {
            fRequester.requestFocus()
        }
    }

    DisposableEffect(Unit) {
        onDispose {}
    }
}
