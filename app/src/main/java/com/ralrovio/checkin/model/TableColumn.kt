/*
 * Describes one table column: its header text, width, placement and text alignment, font size and
 * padding, plus a sort flag and a mode string that defaults to "Up".
 */
package com.ralrovio.checkin.model

import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

data class TableColumn(
    val text: String,
    val width: Dp,
    val alignment: TableAlign = TableAlign.LEFT,
    val textAlignment: TextAlign = TextAlign.Start,
    val fontSize: TextUnit = 18.sp,
    val allowSort: Boolean = false,
    val mode: String = "Up",
    val padding: Dp = 0.dp
)
