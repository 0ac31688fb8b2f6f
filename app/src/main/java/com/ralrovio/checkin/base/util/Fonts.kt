/*
 * Builds a Compose font from a classpath resource under fonts/; for example, res "Poppins.ttf"
 * loads "fonts/Poppins.ttf".
 */
package com.ralrovio.checkin.base.util

import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font

fun Font(
    res: String,
    weight: FontWeight,
    style: FontStyle
) = Font(resource = "fonts/$res", weight = weight, style = style)
