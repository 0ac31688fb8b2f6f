package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralrovio.checkin.base.util.Roboto

// Draws one selectable device option: a clickable surface with a hover-aware inner content,
// and a caption below it.
@Composable
fun DeviceOptionComposable(
    text: String,
    image: String,
    hoverImage: String,
    alpha: Boolean? = false,
    width: Dp = 179.dp,
    height: Dp = 121.dp,
    onClick: () -> Unit
) {

    // Remembered so the focus flag survives recomposition. The focus callback writes it and the
    // image choice reads it.
    val focused = remember { mutableStateOf(false) }
    // With indication set to null the click draws no ripple. Remembering the source keeps one
    // instance across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Row(modifier = Modifier, horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        Surface(
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        onClick()
                    }),
            shape = RoundedCornerShape(31.9888.dp),
            color = Color(4294967295),
            contentColor = Color(4294967295),
            elevation = 8.dp
        ) {
            Box(
                modifier = Modifier
                    .size(width = width, height = height)
                    .onFocusChanged { focused.value = it.isFocused },
                contentAlignment = Alignment.Center
            ) {
                // Shows hoverImage only while the box reports focus, otherwise the plain image, so
                // the swap follows focus state rather than pointer position.
                AsyncImage(
                    model = if (focused.value) hoverImage else image,
                    contentDescription = null
                )
            }
        }
    }

    // This row is emitted beside the card, not inside it, so where it lands depends on the
    // caller's layout. Matching the card's width centers the caption under it.
    Row(
        modifier = Modifier
            .width(width)
            .padding(top = 20.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = text,
            color = Color(4282598211),
            fontSize = 18.sp,
            fontWeight = FontWeight.W500,
            fontFamily = Roboto.regular,
            lineHeight = 21.sp,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
