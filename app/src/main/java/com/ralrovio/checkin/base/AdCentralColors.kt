/*
 * Holds the dark flag and the background and surface colors in Compose snapshot state, writable
 * only through update. Writing values into one lasting instance makes readers of a changed field
 * recompose.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

@Stable
class AdCentralColors(
    isDark: Boolean,
    background: Color,
    surface: Color
) {

    var isDark by mutableStateOf(isDark)
        private set

    var background by mutableStateOf(background)
        private set

    var surface by mutableStateOf(surface)
        private set

    fun update(other: AdCentralColors) {
        isDark = other.isDark
        background = other.background
        surface = other.surface
    }

    /**
     * Gives a separate state holder that starts with the current values.
     */
    fun copy() = AdCentralColors(
        isDark,
        background,
        surface
    )
}
