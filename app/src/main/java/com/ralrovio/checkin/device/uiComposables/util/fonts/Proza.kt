/*
 * Declares two Proza font families from ProzaLibre.ttf, one normal and one bold, held as values of
 * an @Immutable object.
 */
package com.ralrovio.checkin.device.uiComposables.util.fonts

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.ralrovio.checkin.device.Font

@Immutable
object Proza {
    val Normal = FontFamily(
        Font(
            "Proza",
            "ProzaLibre.ttf",
            FontWeight.Normal,
            FontStyle.Normal
        ),
    )
    /**
     * Uses the same file as Normal, and only the requested weight differs.
     */
    val Bold = FontFamily(
        Font(
            "Proza",
            "ProzaLibre.ttf",
            FontWeight.Bold,
            FontStyle.Normal
        ),
    )
}
