/*
 * Collects a Boolean flow and calls onLoadMore for each true value, ignoring false values.
 */
package com.ralrovio.checkin.base.util

import kotlinx.coroutines.flow.FlowCollector

internal class BottomReachedCollector(
    private val onLoadMore: () -> Unit
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) onLoadMore()
    }
}
