/*
 * Describes a parent cell: styled text, a Float weight, an optional image string with two flags,
 * and an optional click callback.
 */
package com.ralrovio.checkin.model

import androidx.compose.ui.text.AnnotatedString

data class TableGroupRowParentColumn(
    val text: AnnotatedString,
    val weight: Float,
    val image: String? = null,
    val imageDefaultColor: Boolean = false,
    val allowFoundColor: Boolean = false,
    val onClick: (() -> Unit)? = null
)
