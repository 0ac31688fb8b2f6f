/*
 * Forwards only store update messages from an untyped stream to the typed downstream collector;
 * all other values, including null, are dropped.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.server.model.push.StorePushMessage

import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters the update messages
 */
internal class UpdateFilterCollector(
    private val downstream: FlowCollector<StorePushMessage.Update>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is StorePushMessage.Update) {
            downstream.emit(value)
        }
    }
}
