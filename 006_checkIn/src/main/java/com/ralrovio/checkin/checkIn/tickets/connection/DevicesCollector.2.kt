package com.ralrovio.checkin.checkIn.tickets.connection

import com.ralrovio.androiddevicetester.AndroidConnectedDevice
import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType.DEVICE
import com.ralrovio.checkin.checkIn.tickets.connection.TicketsDeviceConnectionScreenModel.DeviceState.DeviceConnected
import com.ralrovio.checkin.checkIn.tickets.connection.TicketsDeviceConnectionScreenModel.DeviceState.DeviceOK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collect Devices on [List] and check if contains and is valid
 *
 * @property model [TicketsDeviceConnectionScreenModel] that holds the states and
 * the [TicketsDeviceConnectionScreenModel.isValidAndroidDeviceType] fun
 * @property scope Scope for force fun [cancel] flow execution
 */
internal class DevicesCollector(
    private val model: TicketsDeviceConnectionScreenModel,
    private val scope: CoroutineScope
) : FlowCollector<List<AndroidConnectedDevice>> {
    /**
     * Only the first device in the list is handled. The USB check at the end still looks at every
     * device.
     */
    override suspend fun emit(value: List<AndroidConnectedDevice>) {
        if (value.isNotEmpty()) {
            value.firstOrNull()?.let { device ->
                //If is not equals to un already selected device
                if (device.udid != model.state.value.uuid) {
                    //Set Back Device connected state
                    model.mutableDeviceState.value = DeviceConnected
                    //Wait to device confirmation
                    val deviceType = awaitDeviceUsbDebugAllow(device.udid)
                    // Any type other than DEVICE, or a failed type check, leaves the state at
                    // DeviceConnected.
                    if (deviceType == DEVICE) {
                        if (model.isValidAndroidDeviceType(device.udid)) {
                            //Mark device as read
                            model.mutableState.update { it.copy(wasReading = true) }
                            //Set DeviceOK State
                            model.mutableDeviceState.value = DeviceOK
                        }
                    }
                }
            }
        } else {
            // Clearing uuid means the same device is handled again as new when it reconnects.
            model.mutableState.update { it.copy(uuid = "") }
        }
        // True when no device is connected as DEVICE (USB)
        val filteredDeviceList = value.none { device ->
            device.connectionType == DEVICE
        }
        //No USB device left after a read: reset and stop collecting
        if (filteredDeviceList && model.state.value.wasReading) {
            model.mutableState.update { it.copy(uuid = "") }
            // Cancelling the scope stops this collection and any other coroutine running in that
            // scope.
            scope.cancel()
        }
    }
}
