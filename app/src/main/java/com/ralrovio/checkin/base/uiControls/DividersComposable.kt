/*
 * Draws thin divider lines: a vertical bar as a colored Box, and a horizontal line as a Material
 * Divider inside a rounded Surface within a padded Row.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A null height makes the bar fill its parent's height; otherwise it is exactly that tall, so
 * 24.dp gives a 1.dp by 24.dp bar.
 */
@Composable
fun VerticalDividerUI(
    height: Dp? = null,
    width: Dp = 1.dp,
    color: Color = Color(0xFFC1C1C1),
) {
    Box(
        modifier = height?.let {
            Modifier
                .width(width)
                .height(it)
                .background(color = color)

        } ?: Modifier
            .fillMaxHeight()
            .width(width)
            .background(color = color)

    )
}

@Composable
fun HorizontalDivider(
    paddingValues: PaddingValues,
    height: Dp = 1.dp,
    thickness: Dp = 1.dp,
    color: Color = Color(0xFFC4C4C4),
    cornerRadius:Dp =0.dp
) {
    // The height parameter sizes the Row that the line is centered in, while thickness sizes the
    // line itself, so height 8.dp with thickness 1.dp centers a 1.dp line.
    Row(
        modifier = Modifier
            .padding(paddingValues)
            .height(height = height),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The cornerRadius parameter rounds the Surface, and the default 0.dp keeps square
        // corners.
        Surface(shape = RoundedCornerShape(cornerRadius)) {
            Divider(color = color, thickness = thickness)
        }
    }
}
