package com.ralrovio.checkin.android.uiComposables.uiViews

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

// A row that shows a key label and its value. When onClick is set, the label is underlined,
// clickable and highlighted on hover; the value is clickable too if allowClickOnValue is set.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun HorizontalKey(key: String, value: String?, allowClickOnValue: Boolean = true, onClick: ((String, String) -> Unit)? = null) {
    // Hover state for the key. Only the Enter and Exit handlers, which exist only when onClick is
    // set, change it, so without a callback the key stays grey.
    val isFocused: MutableState<Boolean> = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column() {
            Text(
                modifier = if (onClick != null) Modifier.clickable {
                    // A null value reaches the callback as "-", matching what is displayed.
                    onClick.invoke(key, value ?: "-")
                }.pointerHoverIcon(PointerIcon.Hand)
                    .onPointerEvent(PointerEventType.Enter) { isFocused.value = true }
                    .onPointerEvent(PointerEventType.Exit) { isFocused.value = false }
                else Modifier,
                text = key,
                fontSize = 12.sp,
                color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF646464),
                fontWeight = FontWeight.W400,
                fontFamily = com.ralrovio.checkin.base.util.Roboto.regular,
                letterSpacing = 0.4.sp,
                textDecoration = if (onClick != null) TextDecoration.Underline else TextDecoration.None,
                lineHeight = 8.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // Because of SpaceBetween, this column sits at the right edge, apart from the key.
        Column() {
            // The exact value "Coming Soon" is shown as a badge instead of text, and the badge
            // gets no click handler even when onClick is set.
            if (value == "Coming Soon") {
                comingSoonBadge()
            } else {
                Text(
                    modifier = if (allowClickOnValue && onClick != null) Modifier.clickable {
                        // Unlike the key click, a null value reaches the callback here as an empty
                        // string, not "-".
                        onClick.invoke(key, value ?: "")
                    }.pointerHoverIcon(PointerIcon.Hand)
                    else Modifier,
                    text = value ?: "-",
                    fontSize = 12.sp,
                    color = Color(0xFF434343),
                    fontWeight = FontWeight.W400,
                    fontFamily = com.ralrovio.checkin.base.util.Roboto.regular,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
