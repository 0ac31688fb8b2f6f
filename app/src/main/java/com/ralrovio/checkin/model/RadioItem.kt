/*
 * Generic radio option keyed by id, with an optional image defaulting to 24dp.
 */
package com.ralrovio.checkin.model

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class RadioItem<T>(
    val id: T,
    val text: String,
    val image: String? = null,
    val imageSize: Dp = 24.dp
)
