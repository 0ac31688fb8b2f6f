/*
 * Configures a table button with a label, a click callback, optional normal and hover image names,
 * an optional tint, and an enabled flag, plus width, icon size and padding defaults.
 */
package com.ralrovio.checkin.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class TableButtonAdd(
    val text: String,
    val onClick: () -> Unit,
    val image: String? = null,
    val tint: Color? = null,
    val width: Dp = 250.dp,
    val iconSize: Dp = Dp.Unspecified,
    val horizontalPadding: Dp = 23.dp,
    val verticalPadding: Dp = 3.dp,
    val imageHover: String? = null,
    val enabled: Boolean = true
)
