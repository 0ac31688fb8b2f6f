/*
 * Holds a search bar's size, title, optional filters and clear callback, plus the required query
 * callback.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.ui.unit.Dp

data class SearchBarProperties(
    val size: Dp,
    val title: String,
    val filter: List<DropDownFilterBlockItem>? = null,
    val onClearFilter: (() -> Unit)? = null,
    val onChange: (query: String) -> Unit,
)
