/*
 * Pairs a title with a click action and composable content in one value.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.Composable

data class DropDownFilterBlockItem(
    val title: String,
    val onClick: () -> Unit,
    val content: @Composable () -> Unit
)
