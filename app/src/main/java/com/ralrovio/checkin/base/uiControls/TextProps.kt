/*
 * Describes a text run: text, size and colour are required, while weight defaults to W500 and
 * letter spacing to -0.4 sp.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

data class TextProps(
    val text: String,
    val fontSize: TextUnit,
    val fontWeight: FontWeight? = FontWeight.W500,
    val color: Color,
    val letterSpacing: TextUnit = (-0.4).sp,
)
