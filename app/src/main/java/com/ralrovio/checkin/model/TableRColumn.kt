/*
 * Describes one table column header: its label, Float width, cell and text alignment, font size,
 * padding and sort settings.
 */
package com.ralrovio.checkin.model

import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * mode is an unchecked String that defaults to "Up", and allowSort defaults to false, so sorting
 * is off unless set.
 */
data class TableRColumn(
    val text: String,
    val width: Float,
    val alignment: TableAlign = TableAlign.LEFT,
    val textAlignment: TextAlign = TextAlign.Start,
    val fontSize: TextUnit = 12.sp,
    val allowSort: Boolean = false,
    val mode: String = "Up",
    val padding: Dp = 0.dp
)
