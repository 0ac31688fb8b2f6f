/*
 * Wraps a DeviceState flow so that each collection runs the upstream through
 * DeviceStateMapCollector, which casts each value and forwards it to the caller's collector.
 */
package com.ralrovio.checkin.checkIn.tickets.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DeviceStateMapFlow(
    private val upstream: Flow<TicketsDeviceConnectionScreenModel.DeviceState>
): Flow<TicketsDeviceConnectionScreenModel.DeviceState> {
    override suspend fun collect(collector: FlowCollector<TicketsDeviceConnectionScreenModel.DeviceState>) {
        upstream.collect(collector = DeviceStateMapCollector(collector))
    }
}
