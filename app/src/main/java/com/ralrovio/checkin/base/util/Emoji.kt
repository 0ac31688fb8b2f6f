/*
 * Provides emoji font families, each built from a single color emoji font file at normal weight
 * and style.
 */
package com.ralrovio.checkin.base.util

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * The annotation tells Compose that these values never change, so it can treat them as stable when
 * deciding whether to skip recomposition.
 */
@Immutable
object Emoji {

    val Open: FontFamily = FontFamily(
        Font(
            "OpenMoji-Color.ttf",
            FontWeight.Normal,
            FontStyle.Normal,
        ),
    )

    @Suppress("unused")
    val Noto: FontFamily = FontFamily(
        Font(
            "NotoColorEmoji.ttf",
            FontWeight.Normal,
            FontStyle.Normal,
        ),
    )
}
