/*
 * Wraps content in the app theme by providing a custom color holder through a composition local.
 * Inside it, MaterialTheme gets its colors from debugColors with the same dark flag. The provided
 * palette is made once at each call site and refreshed on every recomposition. Text below also
 * loses any inherited line height.
 */
package com.ralrovio.checkin.base

import androidx.compose.material.Colors
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit

/**
 * The two palettes differ only in isDark, and both keep background and surface transparent.
 */
private val DarkColorPalette = AdCentralColors(
    isDark = true,
    background = Color.Transparent,
    surface = Color.Transparent,
)

private val LightColorPalette = AdCentralColors(
    isDark = false,
    background = Color.Transparent,
    surface = Color.Transparent,
)

/**
 * Reading this outside ProvideAdCentralColors throws. Being static, swapping the instance would
 * recompose everything below it, so the provider keeps one stable instance.
 */
private val LocalAdCentralColors = staticCompositionLocalOf<AdCentralColors> {
    error("No AdCentral ColorPalette provided")
}

@Composable
fun AdCentralTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }

    ProvideAdCentralColors(colors) {
        MaterialTheme(
            colors = debugColors(darkTheme = darkTheme)
        ) {
            // Clearing lineHeight here applies to all text below that takes the default
            // LocalTextStyle.
            CompositionLocalProvider(
                LocalTextStyle provides LocalTextStyle.current.copy(
                    lineHeight = TextUnit.Unspecified,
                )
            ) {
                content()
            }
        }
    }
}

@Composable
fun ProvideAdCentralColors(
    colors: AdCentralColors,
    content: @Composable () -> Unit
) {
    // Copied once and kept across recompositions, then update writes the current values into its
    // state, so only readers of a changed color recompose.
    val colorPalette = remember { colors.copy() }
    colorPalette.update(colors)
    CompositionLocalProvider(LocalAdCentralColors provides colorPalette, content = content)
}

/**
 * Every color role gets the one value, with background and surface transparent; content on the
 * primary color is white, so the labels of filled buttons show.
 */
fun debugColors(
    darkTheme: Boolean,
    color: Color = Color(0xFF626FF5)
) = Colors(
    primary = color,
    primaryVariant = color,
    secondary = color,
    secondaryVariant = color,
    background = Color.Transparent,
    surface = Color.Transparent,
    error = color,
    onPrimary = Color.White,
    onSecondary = color,
    onBackground = color,
    onSurface = color,
    onError = color,
    isLight = !darkTheme
)
