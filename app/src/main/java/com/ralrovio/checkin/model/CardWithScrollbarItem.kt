/*
 * Wraps a single composable content lambda so it can be passed as data.
 */
package com.ralrovio.checkin.model

import androidx.compose.runtime.Composable

data class CardWithScrollbarItem(
    val content: @Composable () -> Unit
)
