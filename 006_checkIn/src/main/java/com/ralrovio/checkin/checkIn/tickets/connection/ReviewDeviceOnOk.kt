package com.ralrovio.checkin.checkIn.tickets.connection

internal class ReviewDeviceOnOk(
    private val model: TicketsDeviceConnectionScreenModel
) {
    suspend operator fun invoke(deviceState: TicketsDeviceConnectionScreenModel.DeviceState) {
        // Only DeviceOK emits the review event; every other device state returns without emitting.
        if (deviceState is TicketsDeviceConnectionScreenModel.DeviceState.DeviceOK) {
            val state = model.state.value
            model.eventsMutableFlow.emit(
                TicketsDeviceConnectionScreenModel.Events.OnReviewDevice(
                    state.params
                )
            )
        }
    }
}
