/*
 * Builds a shimmering placeholder brush: an infinite transition moves a linear gradient's end
 * point back and forth, and the content lambda receives each new brush to paint its skeleton
 * shapes.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

@Composable
fun SkeletonComposable(
    colorShades: List<Color>? = null,
    content: @Composable (Brush) -> Unit,
) {
    // Same base colour at alpha 0.9, 0.6 and 0.9, giving a lighter band in the middle.
    val defaultShades = listOf(
        Color(0xFFF1EFEF).copy(alpha = 0.9f),
        Color(0xFFF1EFEF).copy(alpha = 0.6f),
        Color(0xFFF1EFEF).copy(alpha = 0.9f),
    )

    // A non-null caller list replaces all the defaults.
    val shades = colorShades ?: defaultShades
    val transition = rememberInfiniteTransition()

    // Runs from 0 to 1000 over 1200 ms, then reverses; reading it by delegation recomposes this
    // function on each frame.
    val translateAnim by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            tween(
                durationMillis = 1200,
                easing = FastOutSlowInEasing
            ),
            RepeatMode.Reverse
        )

    )
    // Start stays at (10,10); at value 500 the gradient stretches to (500,500).
    content(
        Brush.linearGradient(
            colors = shades,
            start = Offset(10f, 10f),
            end = Offset(translateAnim, translateAnim),
        )
    )
}
