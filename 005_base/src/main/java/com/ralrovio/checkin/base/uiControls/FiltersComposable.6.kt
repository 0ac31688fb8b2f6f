package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.model.DdlItem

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
    val dropDownDismissed = remember { mutableStateOf(false) }
    // The FocusRequester is remembered so the same instance stays attached to the Surface across
    // recompositions.
    val focusRequester = remember { mutableStateOf(FocusRequester()) }
    val color = remember { mutableStateOf(Color.Transparent) }
    val isFocused = remember { mutableStateOf(false) }
    // The same default grey is passed to the pointer and focus handlers.
    val defaultBorderColor = Color(0xFFE0E0E0)
    val focusManager = LocalFocusManager.current
    Box(contentAlignment = Alignment.TopStart) {
        // A percentage of 50 rounds each end fully, giving a pill shape at any height.
        val shape = RoundedCornerShape(50)
        // The border uses the accent color only while isFocused is true and otherwise the default
        // grey.
        val border = BorderStroke(1.dp, if (isFocused.value) Color(0xFF626FF5) else defaultBorderColor)
        Surface(
            modifier = Modifier
                .focusRequester(focusRequester.value)
                .onPointerEvent(PointerEventType.Enter) { onPointerEnter(color, this, it) }
                .onPointerEvent(PointerEventType.Exit) {
                    onPointerExit(
                        color,
                        isFocused,
                        defaultBorderColor,
                        this,
                        it
                    )
                }
                .onFocusChanged { onFocusChange(color, isFocused, defaultBorderColor, it) }
                .clickable {
                    // A click right after the menu was dismissed keeps it closed instead of reopening it.
                    if (dropDownDismissed.value) {
                        expanded.value = false
                        dropDownDismissed.value = false
                    } else {
                        expanded.value = true
                        dropDownDismissed.value = false
                    }
                    // Focus is requested on every click, so the focused border and the Tab
                    // handling also apply after mouse use.
                    focusRequester.value.requestFocus()
                }
                .pointerHoverIcon(if (!expanded.value) PointerIcon.Hand else PointerIcon.Default)
                .onKeyEvent {
                    // Only KeyDown is acted on, so one Tab press moves focus once and not again on
                    // key release.
                    if (it.key == Key.Tab && it.type == KeyEventType.KeyDown) {
                        focusManager.moveFocus(FocusDirection.Next)
                    }
                    // Returning true consumes every key event here, including Tab, so focus moves
                    // only through the explicit moveFocus call above.
                    true
                },
            shape = shape,
            color = Color.White,
            contentColor = Color.White,
            border = border,
            elevation = 0.dp
        ) {
            filterSurfaceContent(
                width,
                expanded,
                useWidthForText,
                selectedItems,
                items,
                caption,
                allCaption
            )
        }

        // Dismissal sets dropDownDismissed so that the click which caused it, arriving at the
        // Surface next, does not reopen the menu.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
                dropDownDismissed.value = true
            },
            modifier = Modifier.background(Color.White)
        ) {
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
