package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.StringItem

@Composable
fun ButtonMultipleSelection(
    textButton: StringItem,
    currentValues: List<String>,
    enabled: Boolean,
    onTab: (() -> Unit)? = null,
    onFocus: ((Boolean) -> Unit)? = null,
    onClick: (String) -> Unit
) {
    val focusManager = LocalFocusManager.current
    val buttonFocusRequester = remember { FocusRequester() }
    val isButtonFocused = remember { mutableStateOf(false) }
    val isButtonHovered = remember { mutableStateOf(false) }
    // This highlight colour is shared by the hover, exit and focus handlers.
    val colorState = remember { mutableStateOf(Color(0XFFEBEDFF)) }

    val elevation = ButtonDefaults.elevation(0.dp)
    val shape = RoundedCornerShape(7.dp)
    val colors = ButtonDefaults.buttonColors(
        //background button
        backgroundColor = when {
            // Selection takes precedence, so hover or focus never recolours a selected button.
            currentValues.contains(textButton.id) -> Color.White
            isButtonFocused.value || isButtonHovered.value -> currentButtonColor(colorState)
            else -> Color(0XFFEFEFEF)
        },

        //button text color
        contentColor = when {
            currentValues.contains(textButton.id) -> Color.White
            isButtonFocused.value || isButtonHovered.value -> currentButtonColor(colorState)
            else -> Color(0XFFEFEFEF)
        },

        //background button when disabled
        disabledBackgroundColor = when {
            // Disabled colours depend only on selection; hover and focus are ignored.
            currentValues.contains(textButton.id) -> Color.White
            else -> Color(0XFFEFEFEF)
        },

        disabledContentColor = when {
            currentValues.contains(textButton.id) -> Color.White
            else -> Color(0XFFEFEFEF)
        }
    )

    val contentPadding = PaddingValues(8.dp, 0.dp, 8.dp, 0.dp)

    val borderButton = when {
        // An unselected border uses the same colour as the unselected background.
        currentValues.contains(textButton.id) -> BorderStroke(1.dp, Color(0xFF626FF5))
        else -> BorderStroke(1.dp, Color(0XFFEFEFEF))
    }

    // Focus is requested before onClick, so a pointer click also puts the button into its focused
    // state.
    Button(
        onClick = {
            buttonFocusRequester.requestFocus()
            onClick(textButton.id)
        },
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = borderButton,
        colors = colors,
        contentPadding = contentPadding,
        modifier = Modifier
            .focusRequester(buttonFocusRequester)
            .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
            .onKeyEvent {
                // Only KeyDown is handled, so a single Tab press moves focus once rather than
                // again on KeyUp.
                if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
                    // Without an onTab callback, focus falls back to the next focusable element.
                    if (onTab == null) {
                        focusManager.moveFocus(FocusDirection.Next)
                    } else {
                        onTab()
                    }
                    // Returning true marks the Tab as consumed, so the default focus traversal
                    // does not also move focus.
                    return@onKeyEvent true
                }
                true
            }
            .onPointerEvent(PointerEventType.Enter) {
                buttonHoverEvent(isButtonHovered, colorState, this, it)
            }
            .onPointerEvent(PointerEventType.Exit) {
                buttonExitEvent(isButtonFocused, isButtonHovered, colorState, this, it)
            }
            .onFocusChanged {
                buttonFocusChange(isButtonFocused, onFocus, colorState, it)
            }
    ) {
        ButtonMultipleSelectionLabel(textButton)
    }

    // Keyed on Unit, this runs only when the button first enters composition, not on every
    // recomposition.
    DisposableEffect(Unit) {
        requestInitialFocus(buttonFocusRequester, this)
    }
}
