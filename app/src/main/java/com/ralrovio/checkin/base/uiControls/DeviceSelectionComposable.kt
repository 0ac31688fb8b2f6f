/*
 * Draws a fixed-size tile that shows an SVG image and swaps to a hover image while the pointer is
 * over it. Pointer enter and exit events set a remembered flag, and the Surface content reads that
 * flag to pick which image to paint. Clicks reach onRowClick only when enabled. When disabled, the
 * tile shows the default cursor, ignores clicks, never shows the hover image and draws its image
 * faded.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource

/**
 * image and imageHover are resource names passed to svgResource. Padding is applied before the
 * width and height, so it sits outside the 150 by 250 dp box.
 */
@Composable
fun DeviceSelectionComposable(
    image: String,
    imageHover: String,
    paddingValues: PaddingValues = PaddingValues(0.dp),
    enabled: Boolean = true,
    onRowClick: () -> Unit
) {
    // This tracks pointer hover, not keyboard focus. It is only written by the Enter and Exit
    // handlers below.
    val isFocused = remember { mutableStateOf(false) }
    // This is passed to clickable together with indication = null, so a click draws no ripple or
    // highlight.
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = Modifier
            .padding(paddingValues = paddingValues)
            .width(150.dp)
            .height(250.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The hover handlers come before padding and cover the full Surface. clickable comes after
        // the bottom padding, so that 10 dp strip does not respond to clicks.
        Surface(
            modifier = Modifier
                .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
                .onPointerEvent(PointerEventType.Enter) {
                    // This is set even when the tile is disabled, but imageToUse also checks
                    // enabled, so a disabled tile keeps its normal image.
                    isFocused.value = true
                }
                .onPointerEvent(PointerEventType.Exit) {
                    isFocused.value = false
                }
                .fillMaxWidth()
                .padding(bottom = 10.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    onClick = { onRowClick() },
                ),
            shape = RoundedCornerShape(14.dp),
            color = Color(0xFFFFFFFF),
        ) {
            // Hover image is only shown while the pointer is over an enabled tile
            val imageToUse = if (isFocused.value && enabled) imageHover else image
            // Both branches give the same size. The disabled branch only adds the
            // ContentAlpha.disabled fade.
            Image(
                painter = svgResource(imageToUse),
                contentDescription = "",
                modifier = if (enabled) Modifier
                    .width(150.dp)
                    .height(250.dp) else Modifier
                    .width(150.dp)
                    .height(250.dp)
                    .alpha(ContentAlpha.disabled),
                contentScale = ContentScale.Fit,
            )
        }
    }
}
