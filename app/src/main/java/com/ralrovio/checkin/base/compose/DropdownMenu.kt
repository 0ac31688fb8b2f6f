/*
 * Wraps the Material DropdownMenu and DropdownMenuItem so that callers pass a plain focusable flag
 * and a receiver-less content lambda. Each wrapper builds the PopupProperties from that flag,
 * remembers its own scroll state and adapts the content by calling it inside the scoped lambda
 * that Material expects.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties

/**
 * The menu's scroll state is remembered per call site, so scroll position survives recomposition
 * while the menu stays in composition. The offset defaults to no shift from the anchor.
 */
@Composable
fun DropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    focusable: Boolean = true,
    modifier: Modifier = Modifier,
    offset: DpOffset = DpOffset(0.dp, 0.dp),
    content: @Composable () -> Unit
): Unit = DropdownMenu(
    expanded = expanded,
    onDismissRequest = onDismissRequest,
    modifier = modifier,
    offset = offset,
    scrollState = rememberScrollState(),
    properties = PopupProperties(focusable = focusable),
    content = { content() },
)

/**
 * This is the same menu as above, except the offset is fixed at zero and cannot be overridden.
 */
@Composable
fun DropdownMenuUI(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    focusable: Boolean = true,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
): Unit = DropdownMenu(
    expanded = expanded,
    onDismissRequest = onDismissRequest,
    modifier = modifier,
    offset = DpOffset(0.dp, 0.dp),
    scrollState = rememberScrollState(),
    properties = PopupProperties(focusable = focusable),
    content = { content() },
)

/**
 * All arguments are forwarded unchanged, with the content re-invoked inside Material's RowScope
 * lambda.
 */
@Composable
fun DropdownMenuItem(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit
): Unit = DropdownMenuItem(
    onClick = onClick,
    modifier = modifier,
    enabled = enabled,
    content = { content() },
)
