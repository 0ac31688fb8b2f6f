/*
 * Turns each emitted list of connected iOS devices into device state and test data on
 * TicketsDeviceReviewScreenModel. If the USB device goes away while reading or after a read, the
 * state is set to disconnected and the scope is cancelled. Otherwise the first device is read with
 * a ten-second limit. A timeout stores a placeholder test, shows a warning and, after three
 * seconds, may open the test form. A successful read is checked for support, compared with the
 * check-in's last recorded device, and matched against the ticket's check-ins to flag a repeat;
 * each step reads state that earlier steps wrote into the model.
 */
package com.ralrovio.checkin.checkIn.tickets.review

import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.iosdevicetester.DeviceTestData
import com.ralrovio.iosdevicetester.IosConnectedDevice
import com.ralrovio.iosdevicetester.IosDeviceConnectionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Keeps no state of its own; everything it reads and writes lives in the model's mutable flows.
 */
internal class DeviceListCollector(
    private val model: TicketsDeviceReviewScreenModel,
    private val scope: CoroutineScope
) : FlowCollector<List<IosConnectedDevice>> {
    override suspend fun emit(value: List<IosConnectedDevice>) {
        // True when no listed device uses USB, including for an empty list or a list of only
        // wireless devices.
        val deviceDisconnected =
            value.none { usbDevice -> usbDevice.connectionType == IosDeviceConnectionType.USB }
        // A missing USB device counts as a disconnect only in the reading or read states; in any
        // other state the code falls through to the empty check and may start a new read.
        if ((model.mutableDeviceState.value == TicketsDeviceReviewScreenModel.DeviceState.DeviceReading
                    || model.mutableDeviceState.value == TicketsDeviceReviewScreenModel.DeviceState.DeviceRead)
            && deviceDisconnected
        ) {
            model.mutableDeviceState.value =
                TicketsDeviceReviewScreenModel.DeviceState.DeviceDisconnectedWhenReading
            // Cancelling stops the coroutines running in this scope, so any work in progress there
            // ends.
            scope.cancel()
            return
        }
        if (value.isEmpty()) return
        // Only the first listed device is read, whatever its connection type.
        val deviceToConnect = value.first()

        model.mutableDeviceState.value = TicketsDeviceReviewScreenModel.DeviceState.DeviceReading
        // Null means readDeviceTest did not finish within 10000 ms.
        val test: DeviceTestData.IOS? = withTimeoutOrNull(10000L) {
            model.readDeviceTest(deviceToConnect)
        }
        if (test == null) {
            // Reading timed out: keep a placeholder test for the device and offer the test form
            model.mutableState.update { previousState ->
                previousState.copy(
                    test = DeviceTestData.IOS(udid = deviceToConnect.udid)
                )
            }
            model.eventsMutableFlow.emit(
                TicketsDeviceReviewScreenModel.Events.Notification(
                    MR.strings.testing_long.localized(),
                    MR.strings.android_checkin_testing_is_taking_longer_time.localized(),
                    type = NotificationType.WARNING
                )
            )
            // During this pause the state may change, so the checks below read the current values
            // instead of ones captured earlier.
            delay(3000L)
            when (val params = model.state.value.params) {
                is DeviceConnectionParams.TicketsDeviceConnectionParams -> {
                    // No form is offered if a repeated check-in was recorded or the test was
                    // cleared during the delay.
                    if (model.state.value.test == null || model.state.value.checkInRepeated != null) return
                    model.eventsMutableFlow.emit(
                        TicketsDeviceReviewScreenModel.Events.OnCreateTestForm(
                            params.ticket,
                            params.checkIn,
                            model.state.value.test!!,
                            true
                        )
                    )
                }

                is DeviceConnectionParams.TradeInsDeviceConnectionParams -> return
            }
            return
        }
        // Because of the comparison with true, a null answer is treated as a supported device.
        if (model.deviceIOsDataRepository.isUnsupportedDevice(test.deviceBasicInfo) == true) {
            model.mutableDeviceState.value =
                TicketsDeviceReviewScreenModel.DeviceState.DeviceNotSupported
            return
        }
        model.mutableDeviceState.value = TicketsDeviceReviewScreenModel.DeviceState.DeviceRead
        model.mutableState.update { previousState ->
            previousState.copy(
                test = test, testComplete = true
            )
        }
        // Takes the identifier from the check-in's most recent test, preferring IMEI over serial
        // number. It is empty for trade-ins or when there are no tests.
        val deviceCode = when (val params = model.state.value.params) {
            is DeviceConnectionParams.TicketsDeviceConnectionParams -> {
                when (val lastTest = params.checkIn.tests.lastOrNull()) {
                    is DeviceTest.Android -> lastTest.deviceBasicInfo.imei
                        ?: lastTest.deviceBasicInfo.serialNumber ?: ""

                    is DeviceTest.IOS -> lastTest.deviceBasicInfo.imei
                        ?: lastTest.deviceBasicInfo.serialNumber ?: ""

                    is DeviceTest.Manual -> lastTest.deviceId ?: ""
                    null -> ""
                }
            }

            is DeviceConnectionParams.TradeInsDeviceConnectionParams -> {
                ""
            }
        }
        // An empty code skips the comparison. For example, a stored IMEI "A" against a new test
        // with IMEI "B" and serial "C" gives MismatchDevice.
        if (deviceCode.isNotEmpty()) {
            if (deviceCode != test.deviceBasicInfo.imei && deviceCode != test.deviceBasicInfo.serialNumber)
                // This replaces DeviceRead, but the repeat check below may still overwrite it with
                // DeviceAlreadyCheckedIn.
                model.mutableDeviceState.value =
                    TicketsDeviceReviewScreenModel.DeviceState.MismatchDevice
        }
        when (val param1 = model.state.value.params) {
            is DeviceConnectionParams.TicketsDeviceConnectionParams -> {
                var deviceRepeatedCheckIn: CheckIn? = null
                // Stops at the first check-in whose last stored test matches, so earlier check-ins
                // in the list take precedence.
                checkInsFor@ for (checkIn: CheckIn in param1.ticket.checkins) {
                    val lastDeviceTest: DeviceTest? =
                        model.checkinsRepository.getLastDeviceTest(checkIn.id)
                    val sameDevice: Boolean = when (lastDeviceTest) {
                        is DeviceTest.Android -> {
                            // IMEIs are compared only when both tests report telephony; otherwise
                            // serial numbers decide, e.g. a tablet without telephony.
                            if (lastDeviceTest.deviceCapabilitiesInfo.hasTelephony == true
                                && test.deviceCapabilitiesInfo.hasTelephony == true
                            ) {
                                lastDeviceTest.deviceBasicInfo.imei == test.deviceBasicInfo.imei
                            } else {
                                lastDeviceTest.deviceBasicInfo.serialNumber == test.deviceBasicInfo.serialNumber
                            }
                        }

                        is DeviceTest.IOS -> {
                            if (lastDeviceTest.deviceCapabilitiesInfo.hasTelephony == true
                                && test.deviceCapabilitiesInfo.hasTelephony == true
                            ) {
                                lastDeviceTest.deviceBasicInfo.imei == test.deviceBasicInfo.imei
                            } else {
                                lastDeviceTest.deviceBasicInfo.serialNumber == test.deviceBasicInfo.serialNumber
                            }
                        }

                        is DeviceTest.Manual -> {
                            // Manual tests store one deviceId, which is compared only with the new
                            // IMEI.
                            lastDeviceTest.deviceId == test.deviceBasicInfo.imei
                        }

                        null -> false
                    }
                    if (sameDevice) {
                        deviceRepeatedCheckIn = checkIn
                        break@checkInsFor
                    }
                }
                // A match is recorded only when the params ask for validation; otherwise the
                // device state is left as set above.
                if (deviceRepeatedCheckIn != null && param1.validateDeviceCheckedIn) {
                    model.mutableState.update { previousState ->
                        previousState.copy(
                            checkInRepeated = deviceRepeatedCheckIn
                        )
                    }
                    model.mutableDeviceState.value =
                        TicketsDeviceReviewScreenModel.DeviceState.DeviceAlreadyCheckedIn
                }
            }

            is DeviceConnectionParams.TradeInsDeviceConnectionParams -> return
        }
    }
}
