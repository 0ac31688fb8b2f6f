/*
 * Reacts to each emitted list of connected iOS devices by updating the model's device state and
 * screen state. Only the first device in the list is checked. If its udid differs from the stored
 * uuid, the state becomes DeviceConnected, then the collector waits for pairing info and maps it
 * to DeviceError, DeviceLocked or DeviceOK. An empty list clears the stored uuid. After a read,
 * once no USB device remains, the uuid is cleared and the given scope is cancelled.
 */
package com.ralrovio.checkin.checkIn.tickets.connection

import com.ralrovio.iosdevicetester.IosConnectedDevice
import com.ralrovio.iosdevicetester.IosDeviceConnectionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class DevicesCollector(
    private val model: TicketsDeviceConnectionScreenModel,
    private val scope: CoroutineScope
) : FlowCollector<List<IosConnectedDevice>> {

    override suspend fun emit(value: List<IosConnectedDevice>) {
        val listOfDevices = value
        if (listOfDevices.isNotEmpty()) {
            // A first device whose udid equals the stored uuid is skipped, so pairing is not
            // checked again for it.
            if (listOfDevices[0].udid != model.state.value.uuid) {
                model.mutableDeviceState.value =
                    TicketsDeviceConnectionScreenModel.DeviceState.DeviceConnected
                val pairingInfo = model.awaitDevicePair(listOfDevices[0].udid)
                // A null pairingInfo fails every safe-call check and falls through to else, giving
                // DeviceError.
                model.mutableDeviceState.value = when {
                    pairingInfo?.isPaired == false -> {
                        TicketsDeviceConnectionScreenModel.DeviceState.DeviceError
                    }

                    pairingInfo?.passwordRequired == true || pairingInfo?.deviceLocked == true -> {
                        TicketsDeviceConnectionScreenModel.DeviceState.DeviceLocked
                    }

                    pairingInfo?.isPaired == true && pairingInfo?.passwordRequired == false && pairingInfo?.deviceLocked == false -> {
                        // Setting wasReading lets the USB check below reset the screen later; an
                        // unsupported device type gives DeviceError.
                        if (model.isValidIosDeviceType(udid = listOfDevices[0].udid)) {
                            model.mutableState.update { data ->
                                data.copy(wasReading = true)
                            }
                            TicketsDeviceConnectionScreenModel.DeviceState.DeviceOK
                        } else {
                            TicketsDeviceConnectionScreenModel.DeviceState.DeviceError
                        }
                    }

                    else -> {
                        TicketsDeviceConnectionScreenModel.DeviceState.DeviceError
                    }
                }
            }
        } else {
            model.mutableState.update { data ->
                data.copy(uuid = "")
            }
        }
        // No USB device left after a read: reset and stop listening
        val isDeviceConnected = listOfDevices
            .map {
                it.connectionType == IosDeviceConnectionType.USB
            }
            .all { connected -> !connected }
        if (isDeviceConnected && model.state.value.wasReading) {
            model.mutableState.update { data ->
                data.copy(uuid = "")
            }
            scope.cancel()
        }
    }
}
