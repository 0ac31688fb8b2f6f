package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.SelectableText

@Composable
fun StatusRowComposable(
    text: String,
    color: Color,
    backgroundColor: Color,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(backgroundColor)
    ) {
        // Filling the whole Column lets Center and CenterVertically place the text in the middle
        // of the full cell.
        Row(
            modifier = Modifier.fillMaxWidth()
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With maxLines = 1 and Ellipsis, long status text is cut off with an ellipsis rather
            // than wrapping.
            SelectableText(
                text,
                color = color,
                fontSize = 17.sp,
                fontFamily = Roboto.regular,
                fontWeight = FontWeight(100),
                letterSpacing = 0.1.sp,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * The opt-in is needed because onPointerEvent is an experimental Compose API.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TableRowComposable(
    onRowClick: () -> Unit,
    content: @Composable (isFocused: Boolean) -> Unit,
) {
    // Remembered per row and starts false. Only pointer enter and exit change it, so it reflects
    // mouse hover, not keyboard focus.
    var focused by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .clickable {
                onRowClick.invoke()
            }
            // Track hover so the row content can highlight itself
            .onPointerEvent(PointerEventType.Enter) {
                focused = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                focused = false
            }
    ) {
        content(focused)
    }
}
