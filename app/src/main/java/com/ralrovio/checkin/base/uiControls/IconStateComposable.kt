/*
 * Draws a vector icon tinted white inside a circle whose background switches between two
 * caller-given colors according to the active flag.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The single size value sets both width and height, so the result is always a square cut to a
 * circle, 20 by 20 dp by default.
 */
@Composable
fun IconState(
    active: Boolean,
    icon: ImageVector,
    activeColor: Color,
    inactiveColor: Color,
    size: Dp = 20.dp
) {
    // Clip is applied before background, so the fill stays inside the circle; active true gives
    // activeColor behind the white icon.
    Icon(
        imageVector = icon, contentDescription = "",
        modifier = Modifier
            .clip(CircleShape)
            .background(
                if (active) activeColor
                else inactiveColor
            )
            .width(size)
            .height(size),
        tint = Color.White
    )
}
