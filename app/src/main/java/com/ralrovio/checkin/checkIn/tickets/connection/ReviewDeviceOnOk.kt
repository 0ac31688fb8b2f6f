package com.ralrovio.checkin.checkIn.tickets.connection

import kotlinx.coroutines.flow.first

internal class ReviewDeviceOnOk(
    private val model: TicketsDeviceConnectionScreenModel
) {
    suspend operator fun invoke(deviceState: TicketsDeviceConnectionScreenModel.DeviceState) {
        // Only DeviceOK emits the review event; every other device state returns without emitting.
        if (deviceState is TicketsDeviceConnectionScreenModel.DeviceState.DeviceOK) {
            val state = model.state.value
            // A phone already plugged in is OK before the screen collects; wait for it, or the event is lost.
            model.eventsMutableFlow.subscriptionCount.first { it > 0 }
            model.eventsMutableFlow.emit(
                TicketsDeviceConnectionScreenModel.Events.OnReviewDevice(
                    state.params
                )
            )
        }
    }
}
