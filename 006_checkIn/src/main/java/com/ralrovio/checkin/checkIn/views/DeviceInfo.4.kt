package com.ralrovio.checkin.checkIn.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto

// Shows a value above its key label, and makes the key clickable with hover
// highlighting when a click handler is given.
@Composable
fun ImeiKey(
    key: String,
    value: String,
    onClick: ((inputValue: String, value: String)->Unit)? = null,
) {
    // Only the hover handlers below change this, and they exist only when onClick is given, so a
    // key without a handler always stays grey.
    val focused = remember {
        mutableStateOf(false)
    }

    Column {
        Row(
            verticalAlignment = Alignment.Top,
        ) {
            // Fixed at 140dp and one line, so a longer value is cut off with an ellipsis.
            Text(
                modifier = Modifier.width(140.dp),
                text = value,
                fontFamily = Roboto.regular,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                fontWeight = FontWeight.W500,
                color = Color(0xFF2074F2),
                letterSpacing = 2.4.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                val pasteModifier = if(onClick != null) {
                    // Keyed on key, value and onClick so the same lambda is reused across
                    // recompositions and only rebuilt when one of them changes; onClick is known
                    // non-null here.
                    val clickCallback = remember(key, value, onClick) {
                        {
                            onClick.invoke(key, value)
                        }
                    }

                    Modifier
                        .clickable(onClick = clickCallback)
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            focused.value = true
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            focused.value = false
                        }
                } else {
                    // Without a handler the key gets no click, no hand cursor, no hover colour
                    // and, below, no underline.
                    Modifier
                }

                Text(
                    modifier = pasteModifier,
                    text = key,
                    fontFamily = Roboto.light,
                    fontSize = 12.sp,
                    color = if(focused.value) Color(0xFF626FF5) else Color(0xFF979797),
                    letterSpacing = 0.4.sp,
                    textDecoration = if(onClick != null) TextDecoration.Underline else TextDecoration.None,
                    lineHeight = 12.sp,
                )
            }
        }
    }
}
