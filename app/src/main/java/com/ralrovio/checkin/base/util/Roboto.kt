/*
 * Defines Roboto font families from bundled files, with lower-case aliases that return the same
 * instances; the JvmName annotations avoid getter clashes with the capitalized properties on the
 * JVM.
 */
package com.ralrovio.checkin.base.util

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

object Roboto {
    val Regular: FontFamily = FontFamily(
        Font("Roboto-Regular.ttf", FontWeight.Normal, FontStyle.Normal)
    )
    /**
     * Light and Medium are registered with FontWeight.Normal, so weight-based matching treats them
     * as regular weight, and only the loaded file makes them look different.
     */
    val Light: FontFamily = FontFamily(
        Font("Roboto-Light.ttf", FontWeight.Normal, FontStyle.Normal)
    )
    val Bold: FontFamily = FontFamily(
        Font("Roboto-Bold.ttf", FontWeight.Bold, FontStyle.Normal)
    )
    val Black: FontFamily = FontFamily(
        Font("Roboto-Black.ttf", FontWeight.Black, FontStyle.Normal)
    )
    val Medium: FontFamily = FontFamily(
        Font("Roboto-Medium.ttf", FontWeight.Normal, FontStyle.Normal)
    )

    // Lower-case names the screens use.
    @get:JvmName("regularFamily") val regular get() = Regular
    @get:JvmName("lightFamily") val light get() = Light
    @get:JvmName("boldFamily") val bold get() = Bold
    @get:JvmName("mediumFamily") val medium get() = Medium
}
