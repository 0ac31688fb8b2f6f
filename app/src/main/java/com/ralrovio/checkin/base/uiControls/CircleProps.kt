/*
 * Data class bundling a width, height and background colour, compared by value.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class CircleProps(
    val width: Dp,
    val height: Dp,
    val backgroundColor: Color
)
