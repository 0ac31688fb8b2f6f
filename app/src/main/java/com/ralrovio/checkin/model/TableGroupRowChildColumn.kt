/*
 * Holds a child cell's styled title, its title color, styled text and a Float weight as immutable
 * values.
 */
package com.ralrovio.checkin.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString

data class TableGroupRowChildColumn(
    val title: AnnotatedString,
    val titleColor: Color = Color(0xFF9A9A9A),
    val text: AnnotatedString,
    val weight: Float
)
