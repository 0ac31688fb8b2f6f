package com.ralrovio.checkin.checkIn.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.uiControls.CardUIHeaderIcon
import com.ralrovio.checkin.base.util.Roboto

// A value above a key, beside an icon. When a click action is given, the key
// is underlined, clickable and highlighted while hovered.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun VerticalKeyWithIcon(
    key: String,
    value: String,
    iconPath: String,
    onClick: ((String, String) -> Unit)? = null
) {

    // Kept across recompositions. Only the hover handlers below change it, and they exist only
    // when onClick is given, so a key without an action always stays grey.
    val isKeyFocused = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            CardUIHeaderIcon(iconPath)
            Column(
                modifier = Modifier.padding(start = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The value is shown uppercased on one line, cut with an ellipsis when too long.
                Text(
                    text = value.uppercase(), color = Color(0xFF434343), fontSize = 12.sp,
                    fontWeight = FontWeight.W500, fontFamily = Roboto.regular,
                    letterSpacing = 2.sp, lineHeight = 3.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
                Text(
                    text = key,
                    modifier = if (onClick != null) {
                        // Remembered on onClick, key and value, so the click lambda is only
                        // recreated when one of them changes, not on every recomposition.
                        Modifier.clickable(
                            onClick = remember(onClick, key, value) { { onClick(key, value) } }
                        ).pointerHoverIcon(PointerIcon.Hand)
                            .onPointerEvent(eventType = PointerEventType.Enter) {
                                isKeyFocused.value = true
                            }
                            .onPointerEvent(eventType = PointerEventType.Exit) {
                                // Leaving clears the highlight so it does not stick after the
                                // pointer moves away.
                                isKeyFocused.value = false
                            }
                    } else {
                        Modifier
                    },
                    color = if (isKeyFocused.value) {
                        // Highlight colour, shown only while the pointer is over a clickable key.
                        Color(0xFF626FF5)
                    } else {
                        Color(0xFF979797)
                    },
                    fontSize = 12.sp,
                    fontFamily = Roboto.regular,
                    letterSpacing = 0.4.sp,
                    textDecoration = if (onClick != null) {
                        // The underline marks the key as clickable, so it appears only when
                        // onClick is set.
                        TextDecoration.Underline
                    } else {
                        TextDecoration.None
                    },
                    lineHeight = 12.sp
                )
            }
        }
    }
}
