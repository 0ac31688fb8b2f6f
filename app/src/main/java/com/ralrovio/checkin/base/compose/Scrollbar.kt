/*
 * Keeps the app's scrollbar look in a data class with defaults and exposes it through a
 * composition local; toCompose turns it into the foundation style.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Look of the app's scrollbars; [toCompose] gives the foundation style the scrollbar draws with. */
data class ScrollbarStyle(
    val minimalHeight: Dp = 16.dp,
    val thickness: Dp = 8.dp,
    val shape: Shape = RoundedCornerShape(4.dp),
    val hoverDurationMillis: Int = 300,
    val unhoverColor: Color = Color.Black.copy(alpha = 0.12f),
    val hoverColor: Color = Color.Black.copy(alpha = 0.50f),
) {
    /**
     * Arguments are passed by position in the foundation constructor's order, so reordering these
     * fields would mix up the values.
     */
    fun toCompose() = androidx.compose.foundation.ScrollbarStyle(
        minimalHeight, thickness, shape, hoverDurationMillis, unhoverColor, hoverColor
    )
}

val LocalScrollbarStyle = staticCompositionLocalOf { ScrollbarStyle() }
