package com.ralrovio.checkin.checkIn.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto

// Shows a value with its key label underneath. When onClick is set, both rows are clickable
// and the key label changes colour while the pointer hovers over it.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun VerticalKey(
    key: String,
    value: String,
    isEditable: Boolean = false,
    onClick: ((key: String, value: String) -> Unit)? = null
) {
    // Set only by pointer events on the key row, so hovering the value row never recolours the
    // label; remember keeps it across recompositions.
    val focused = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        Row {
            // The value row shows a hand cursor only when isEditable, while the key row always
            // does once onClick is set.
            val modifierSelector = if (onClick != null) {
                Modifier.clickable { onClick.invoke(key, value) }
                    .pointerHoverIcon(if (isEditable) PointerIcon.Hand else PointerIcon.Default)
            } else {
                Modifier
            }
            Surface(
                modifier = modifierSelector,
                color = Color.White,
                contentColor = Color.White
            ) {
                Text(text = value)
            }
        }
        Row {
            // Without onClick no Enter/Exit handlers are attached, so focused never leaves false
            // and the label stays grey.
            val clickableHover = if (onClick != null) {
                Modifier.clickable { onClick.invoke(key, value) }
                    .pointerHoverIcon(PointerIcon.Hand)
                    .onPointerEvent(PointerEventType.Enter) { focused.value = true }
                    .onPointerEvent(PointerEventType.Exit) { focused.value = false }
            } else {
                Modifier
            }
            // Underline signals that the label is clickable and matches whether onClick is set.
            Text(
                text = key,
                modifier = clickableHover,
                color = if (focused.value) Color(0xFF626FF5) else Color(0xFF979797),
                fontSize = 12.sp,
                fontFamily = Roboto.regular,
                letterSpacing = 0.4.sp,
                textDecoration = if (onClick != null) TextDecoration.Underline else TextDecoration.None,
                lineHeight = 12.sp
            )
        }
    }
}
