/*
 * Adapts an untyped source flow into a flow of store update messages by collecting the source
 * through the update filter collector.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.server.model.push.StorePushMessage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters the updates from pusher events
 */
internal class UpdateFilterFlow(
    private val source: Flow<Any?>
) : Flow<StorePushMessage.Update> {
    override suspend fun collect(collector: FlowCollector<StorePushMessage.Update>) {
        source.collect(UpdateFilterCollector(collector))
    }
}
