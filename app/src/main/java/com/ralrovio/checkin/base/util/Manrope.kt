/*
 * Holds Manrope font families, one weight each, loaded from bundled files; the lower-case getters
 * return the same instances as the capitalized properties.
 */
package com.ralrovio.checkin.base.util

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

object Manrope {
    val Regular: FontFamily = FontFamily(
        Font("Manrope-Regular.ttf", FontWeight.Normal, FontStyle.Normal)
    )
    val Bold: FontFamily = FontFamily(
        Font("Manrope-Bold.ttf", FontWeight.Bold, FontStyle.Normal)
    )
    /**
     * The Black weight is served by the ExtraBold file.
     */
    val Black: FontFamily = FontFamily(
        Font("Manrope-ExtraBold.ttf", FontWeight.Black, FontStyle.Normal)
    )

    // Lower-case names the screens use.
    @get:JvmName("boldFamily") val bold get() = Bold
    /**
     * The explicit JVM names stop these getters from clashing with getBold and getBlack of the
     * capitalized properties.
     */
    @get:JvmName("blackFamily") val black get() = Black
}
