/*
 * Casts each untyped value to DeviceState and passes it to the wrapped collector, so a value of
 * any other type throws ClassCastException.
 */
package com.ralrovio.checkin.checkIn.tickets.connection

import kotlinx.coroutines.flow.FlowCollector

internal class DeviceStateMapCollector(
    private val downstream: FlowCollector<TicketsDeviceConnectionScreenModel.DeviceState>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        downstream.emit(value = value as TicketsDeviceConnectionScreenModel.DeviceState)
    }
}
