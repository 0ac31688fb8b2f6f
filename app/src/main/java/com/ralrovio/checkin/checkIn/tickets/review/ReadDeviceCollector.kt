/*
 * Reacts to each list of connected Android devices by running a device test and recording the
 * outcome in the screen model's device state and screen state. If the device disappears while a
 * read is underway, the state moves to disconnected and the scope it was given is cancelled. A
 * finished test is checked for unsupported hardware and compared against the identifier from the
 * check-in's last test. It is also matched against the ticket's other check-ins to detect a
 * repeat. A test that runs past two minutes instead stores a test carrying only the device udid
 * and warns the user. For ticket params, it may then request the test form.
 */
package com.ralrovio.checkin.checkIn.tickets.review

import com.adcentral.client.model.checkin.DeviceConnectionParams
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidConnectedDevice
import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType
import com.ralrovio.checkin.checkIn.tickets.review.TicketsDeviceReviewScreenModel.DeviceState.DeviceAlreadyCheckedIn
import com.ralrovio.checkin.checkIn.tickets.review.TicketsDeviceReviewScreenModel.DeviceState.DeviceDisconnectedWhenReading
import com.ralrovio.checkin.checkIn.tickets.review.TicketsDeviceReviewScreenModel.DeviceState.DeviceNotSupported
import com.ralrovio.checkin.checkIn.tickets.review.TicketsDeviceReviewScreenModel.DeviceState.DeviceRead
import com.ralrovio.checkin.checkIn.tickets.review.TicketsDeviceReviewScreenModel.DeviceState.DeviceReading
import com.ralrovio.checkin.checkIn.tickets.review.TicketsDeviceReviewScreenModel.DeviceState.MismatchDevice
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.iosdevicetester.DeviceTestData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlin.time.Duration.Companion.minutes

internal class ReadDeviceCollector(private val screenModel: TicketsDeviceReviewScreenModel, private val scope: CoroutineScope) : FlowCollector<List<AndroidConnectedDevice>> {
    override suspend fun emit(value: List<AndroidConnectedDevice>) {
        // True when no entry has the DEVICE connection type, for example an empty list or one
        // holding only other connection types.
        val hasDevice = value.none { it.connectionType == AndroidDeviceConnectionType.DEVICE }

        // Only a reading or read in progress counts as a disconnect; in any other state the list
        // falls through to the checks below.
        if ((screenModel.mutableDeviceState.value == DeviceReading || screenModel.mutableDeviceState.value == DeviceRead) && hasDevice) {
            screenModel.mutableDeviceState.value = DeviceDisconnectedWhenReading
            scope.cancel()
            return
        }

        // The first entry is tested whatever its connection type; an empty list leaves every state
        // unchanged.
        val device = value.firstOrNull() ?: return

        screenModel.mutableDeviceState.value = DeviceReading

        // Null means testDevice did not finish within two minutes and was cancelled by the
        // timeout.
        val test = withTimeoutOrNull(2.minutes) { testDevice(screenModel, device) }

        // On timeout the screen state gets a test holding only the device udid, and control
        // continues to the form request after the if/else.
        if (test == null) {
            screenModel.mutableState.update { it.copy(loading = true, test = DeviceTestData.Android(device.udid)) }
            screenModel.eventsMutableFlow.emit(
                TicketsDeviceReviewScreenModel.Events.Notification(
                    title = MR.strings.testing_long.localized(),
                    message = MR.strings.android_checkin_testing_is_taking_longer_time.localized(),
                    type = NotificationType.WARNING,
                ),
            )
            // Waits three seconds after the warning before the form request below is considered.
            delay(3000)
        } else {
            // Only an explicit true marks the device unsupported; false or null counts as
            // supported. Returning here skips storing the test in the screen state.
            if (screenModel.deviceAndroidDataRepository.isUnsupportedDevice(test.deviceBasicInfo) == true) {
                screenModel.mutableDeviceState.value = DeviceNotSupported
                return
            } else {
                screenModel.mutableDeviceState.value = DeviceRead
            }

            screenModel.mutableState.update { it.copy(loading = true, test = test) }
            // This is the identifier expected for this check-in: the last test's IMEI, else its
            // serial number, else a manual test's device id. For example, IMEI null and serial
            // "S1" give "S1". Trade-ins and check-ins without tests give "", which turns off the
            // mismatch check.
            val scanLabel = when (val params = screenModel.state.value.params) {
                is DeviceConnectionParams.TicketsDeviceConnectionParams -> {
                    when (val lastDeviceTest = params.checkIn.tests.lastOrNull()) {
                        is DeviceTest.Android -> lastDeviceTest.deviceBasicInfo.imei ?: lastDeviceTest.deviceBasicInfo.serialNumber ?: ""
                        is DeviceTest.IOS -> lastDeviceTest.deviceBasicInfo.imei ?: lastDeviceTest.deviceBasicInfo.serialNumber ?: ""
                        is DeviceTest.Manual -> lastDeviceTest.deviceId ?: ""
                        null -> ""
                    }
                }
                is DeviceConnectionParams.TradeInsDeviceConnectionParams -> ""
            }

            // Matching either the IMEI or the serial number is enough. MismatchDevice can still be
            // replaced by DeviceAlreadyCheckedIn below.
            if (scanLabel.isNotEmpty() && scanLabel != test.deviceBasicInfo.imei && scanLabel != test.deviceBasicInfo.serialNumber) {
                screenModel.mutableDeviceState.value = MismatchDevice
            }

            val params = screenModel.state.value.params
            // Finds the first check-in on the ticket whose last stored test is for the same
            // device. The repository is queried once per check-in until one matches.
            val checkInRepeated = when (params) {
                is DeviceConnectionParams.TicketsDeviceConnectionParams -> params.ticket.checkins.firstOrNull { checkIn ->
                    val deviceTest = screenModel.checkinsRepository.getLastDeviceTest(checkIn.id)

                    // IMEIs are compared only when both tests report telephony as true; otherwise
                    // serial numbers decide. For example, stored telephony true with new telephony
                    // false compares serials. A manual test's device id is compared with the new
                    // IMEI.
                    when (deviceTest) {
                        is DeviceTest.Android ->
                            if (deviceTest.deviceCapabilitiesInfo.hasTelephony == true && test.deviceCapabilitiesInfo.hasTelephony == true) {
                                deviceTest.deviceBasicInfo.imei == test.deviceBasicInfo.imei
                            } else {
                                deviceTest.deviceBasicInfo.serialNumber == test.deviceBasicInfo.serialNumber
                            }

                        is DeviceTest.IOS ->
                            if (deviceTest.deviceCapabilitiesInfo.hasTelephony == true && test.deviceCapabilitiesInfo.hasTelephony == true) {
                                deviceTest.deviceBasicInfo.imei == test.deviceBasicInfo.imei
                            } else {
                                deviceTest.deviceBasicInfo.serialNumber == test.deviceBasicInfo.serialNumber
                            }

                        is DeviceTest.Manual -> deviceTest.deviceId == test.deviceBasicInfo.imei
                        // A check-in with no stored test never counts as a repeat.
                        null -> false
                    }
                }
                is DeviceConnectionParams.TradeInsDeviceConnectionParams -> return
            }

            // Trade-in params already returned above, so these are a ticket's.
            if (checkInRepeated != null && params.validateDeviceCheckedIn) {
                // A repeat is recorded only when the params ask for validation. Otherwise the
                // device state stays DeviceRead or MismatchDevice.
                screenModel.mutableState.update {
                    it.copy(checkInRepeated = checkInRepeated)
                }
                screenModel.mutableDeviceState.value = DeviceAlreadyCheckedIn
            }
            // A finished test always returns here, so the form request below runs only after a
            // timeout.
            return
        }

        when (val params = screenModel.state.value.params) {
            is DeviceConnectionParams.TicketsDeviceConnectionParams -> {
                // The form is requested only when a test is stored and no repeat was recorded;
                // trade-ins emit nothing.
                if (screenModel.state.value.test != null && screenModel.state.value.checkInRepeated == null) {
                    screenModel.eventsMutableFlow.emit(
                        TicketsDeviceReviewScreenModel.Events.OnCreateTestForm(
                            ticket = params.ticket,
                            checkIn = params.checkIn,
                            test = screenModel.state.value.test!!,
                            true,
                        ),
                    )
                }
            }
            is DeviceConnectionParams.TradeInsDeviceConnectionParams -> Unit
        }
    }
}
