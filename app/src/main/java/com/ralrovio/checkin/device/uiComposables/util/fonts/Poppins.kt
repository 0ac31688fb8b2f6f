/*
 * Declares Poppins font families for Compose text. Normal and Bold pass the same Poppins.ttf to
 * the shared Font helper and differ only in the requested weight, while the lower-case aliases
 * return those same instances.
 */
package com.ralrovio.checkin.device.uiComposables.util.fonts

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.ralrovio.checkin.device.Font

@Immutable
object Poppins {
    val Normal = FontFamily(
        Font(
            "Poppins",
            "Poppins.ttf",
            FontWeight.Normal,
            FontStyle.Normal
        ),
    )
    val Bold = FontFamily(
        Font(
            "Poppins",
            "Poppins.ttf",
            FontWeight.Bold,
            FontStyle.Normal
        ),
    )
    // Lower-case names used by the device screens; medium asks for the 500 weight.
    @get:JvmName("normalFamily") val normal = Normal
    /**
     * JvmName is needed because normal and bold would otherwise compile to getNormal and getBold,
     * which clash with the getters of Normal and Bold.
     */
    @get:JvmName("boldFamily") val bold = Bold
    val medium = FontFamily(Font("Poppins", "Poppins.ttf", FontWeight.Medium, FontStyle.Normal))
}
