/*
 * Provides Poppins families that are all built from the single Poppins.ttf file and differ only in
 * the requested weight; @Immutable marks the object as stable for Compose.
 */
package com.ralrovio.checkin.base.util

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

@Immutable
object Poppins {
    val Normal = FontFamily(
        Font("Poppins.ttf", FontWeight.Normal, FontStyle.Normal)
    )

    val Bold = FontFamily(
        Font("Poppins.ttf", FontWeight.Bold, FontStyle.Normal)
    )

    // Lower-case names the screens use.
    @get:JvmName("normalFamily") val normal get() = Normal
    @get:JvmName("boldFamily") val bold get() = Bold
    /**
     * Unlike normal and bold, medium is not an alias: it holds its own FontFamily instance.
     */
    val medium = FontFamily(Font("Poppins.ttf", FontWeight.Medium, FontStyle.Normal))
}
