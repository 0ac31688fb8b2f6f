/*
 * Holds building blocks for popups and scrolling lists: a fixed-size rounded modal card, a list
 * with a scrollbar, and a helper that asks for more items when the last row shows. The list shares
 * one LazyListState between its rows, its scrollbar and that helper, so all three see the same
 * position.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Modal white card over the window. Nothing is drawn while [visible] is false; a click outside or
 * Escape calls [onDismissRequest].
 */
@Composable
fun PopupUI(
    visible: Boolean = true,
    onDismissRequest: () -> Unit = {},
    width: Dp = 400.dp,
    height: Dp = 300.dp,
    onDismiss: (() -> Unit)? = null,
    setDismiss: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Returning before Dialog means a hidden popup is not composed at all, so state remembered
    // inside content is lost each time it hides.
    if (!visible) return
    // The first non-null callback wins: onDismiss, then setDismiss, then onDismissRequest. With
    // only setDismiss given, onDismissRequest is never called.
    val dismiss = onDismiss ?: setDismiss ?: onDismissRequest
    Dialog(onDismissRequest = dismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier.size(width, height).clip(RoundedCornerShape(12.dp)).background(Color.White),
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content
        )
    }
}

/** Vertical list of [items] (or [itemList]/[list]) with a scrollbar; [itemContent] draws one row. */
@Composable
fun <T> BoxWithScrollBarComposable(
    items: List<T> = emptyList(),
    modifier: Modifier = Modifier,
    itemList: List<T>? = null,
    list: List<T>? = null,
    onFetchMoreItems: (() -> Unit)? = null,
    itemContent: @Composable (index: Int, item: T) -> Unit
) {
    val state = rememberLazyListState()
    FetchMoreOnScrollEnd(state, onFetchMoreItems)
    Box(modifier = modifier) {
        LazyColumn(state = state, modifier = Modifier.fillMaxSize().padding(end = 12.dp)) {
            itemsIndexed(itemList ?: list ?: items) { index, item -> itemContent(index, item) }
        }
        VerticalScrollbar(
            adapter = rememberScrollbarAdapter(state),
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight()
        )
    }
}

/** Calls [onFetchMoreItems] each time the last row of [state]'s list comes into view. */
@Composable
fun FetchMoreOnScrollEnd(state: LazyListState, onFetchMoreItems: (() -> Unit)?) {
    if (onFetchMoreItems == null) return
    val atEnd by remember(state) {
        derivedStateOf {
            // An empty list has no visible items, so last is null and the check is false. With 20
            // items it turns true once index 19 is visible.
            val last = state.layoutInfo.visibleItemsInfo.lastOrNull()?.index
            last != null && last == state.layoutInfo.totalItemsCount - 1
        }
    }
    // Keyed on atEnd, the effect runs only when the flag flips, so there is one call per arrival
    // at the end. A non-empty list that fits entirely on screen calls at once, and a fetch that
    // adds no rows does not call again.
    LaunchedEffect(atEnd) { if (atEnd) onFetchMoreItems() }
}
