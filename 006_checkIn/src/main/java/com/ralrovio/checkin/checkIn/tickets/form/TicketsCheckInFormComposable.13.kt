package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.StringItem

// Draws a selectable button for one ticket value and handles its focus, hover and key input.
@Composable
fun ButtonSelection(
    value: StringItem,
    currentValue : String,
    enabled: Boolean,
    onTab: (() -> Unit)? = null,
    setFocus: Boolean = false,
    focusRequester: FocusRequester = FocusRequester(),
    removeFocus : Boolean = false,
    onFocus: ((hasFocus: Boolean) -> Unit)? = null,
    onClick: (String) -> Unit,
) {
    val focusManager = LocalFocusManager.current
    // Only the first requester passed in is kept, so a different focusRequester on later
    // recompositions is ignored.
    val fRequester = remember { focusRequester }
    val isFocused = remember {
        mutableStateOf(false)
    }
    val isHovered = remember {
        mutableStateOf(false)
    }
    // This colour only shows while the button is focused or hovered, and only when it is not the
    // selected value.
    var color by remember {
        mutableStateOf(Color(0xFFEBEDFF))
    }

    val buttonElevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
    )

    Button(
        onClick = remember(onClick, value) { { onClick(value.id) } },
        modifier = Modifier
            .defaultMinSize(minWidth = 45.dp)
            .focusRequester(fRequester)
            .pointerHoverIcon(if (!enabled) PointerIcon.Default else PointerIcon.Hand)
            .onKeyEvent(remember(onTab, focusManager) {
                fun(event: KeyEvent): Boolean {
                    // Tab acts on key down only; without onTab, focus moves to the next element.
                    if (event.key == Key.Tab && event.type == KeyEventType.KeyDown) {
                        if (onTab == null) {
                            focusManager.moveFocus(FocusDirection.Next)
                        }else {
                            onTab()
                        }
                    }
                    // Every key event reaching this button is reported as consumed, not just Tab,
                    // so none of them pass on to parent handlers.
                    return true
                }
            })
            .onPointerEvent(PointerEventType.Enter, onEvent = remember { {
                isHovered.value = true
                color = BluePurp
            } })
            .onPointerEvent(PointerEventType.Exit, onEvent = remember { {
                isHovered.value = false
                // On hover exit the focus colour stays if the button still has focus.
                color = if (!isFocused.value) BluePurple else BluePurp
            } })
            .onFocusChanged(remember(removeFocus, onFocus) { { state ->
                val isFocus = state.hasFocus
                // With removeFocus set, focus changes leave isFocused and the colour untouched.
                if(!removeFocus) {
                    isFocused.value = isFocus
                    color = if (!isFocus) BluePurple else BluePurp
                }
                // This reports the stored isFocused value rather than state.hasFocus, so with
                // removeFocus set the callback keeps getting the last stored value.
                onFocus?.invoke(isFocused.value)
            } }),
        enabled = enabled,
        elevation = buttonElevation,
        shape = RoundedCornerShape(7.dp),
        border = BorderStroke(1.dp, if (currentValue == value.id) Color(0xFF626FF5) else Color(0xFFEFEFEF)),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = if (currentValue == value.id) Color.White else if (!isFocused.value && !isHovered.value) Color(0xFFEFEFEF) else color,
            contentColor = if (currentValue == value.id) Color.White else if (!isFocused.value && !isHovered.value) Color(0xFFEFEFEF) else color,
            disabledBackgroundColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF),
            disabledContentColor = if (currentValue == value.id) Color.White else Color(0xFFEFEFEF)
        ),
        contentPadding = PaddingValues(start = 8.dp, end = 8.dp, top = 0.dp, bottom = 0.dp),
    ) {
        StringAutoExpandAndSize(text = value.description, style = MaterialTheme.typography.button, singleLine = true,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.align(Alignment.CenterVertically))
    }
    // Keyed on Unit, this runs once, with the setFocus and removeFocus values from the first
    // composition.
    LaunchedEffect(Unit) { if (setFocus && !removeFocus) { fRequester.requestFocus() } }
    // The dispose block keeps the removeFocus value from the first composition.
    DisposableEffect(Unit) {
        onDispose {
            if(removeFocus) {
                // Any exception from freeFocus is swallowed so that disposal never fails.
                try { fRequester.freeFocus()
                } catch (_: Exception) { }
            }
        }
    }
}
