/*
 * Shows a generic list in a Box. The list and the optional scrollbar share one remembered
 * LazyListState, so the bar tracks the list and the bottom-reached hook watches the same scroll
 * position.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ralrovio.checkin.base.util.OnBottomReached

/**
 * A lazy list of [dataSource] drawn row by row with [rowTextEditor] (index, item), with a vertical
 * scrollbar when [showScrollBar]; reaching its last row calls [onBottomReached].
 */
@Composable
fun <T> ListWithScrollBarComposable(
    dataSource: List<T>,
    onBottomReached: () -> Unit = {},
    showScrollBar: Boolean = true,
    rowTextEditor: @Composable (index: Int, item: T) -> Unit
) {
    val listState = rememberLazyListState()
    Box {
        LazyColumn(state = listState) {
            itemsIndexed(dataSource) { index, item -> rowTextEditor(index, item) }
        }
        // This runs on each composition with the same listState the list scrolls, so the bottom
        // check follows the list's real position.
        listState.OnBottomReached(onBottomReached)
        if (showScrollBar) {
            // The style comes from the foundation LocalScrollbarStyle, not the app's own one, with
            // only its two colors replaced. The list has no end padding, so the bar draws over the
            // right edge of the rows.
            VerticalScrollbar(
                modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
                adapter = rememberScrollbarAdapter(listState),
                style = LocalScrollbarStyle.current.copy(unhoverColor = Color.LightGray, hoverColor = Color.Gray)
            )
        }
    }
}
