/*
 * Watches the list of connected Android devices during a ticket device test. A shared BooleanRef
 * records that testing started, so a later list with no DEVICE-type connection marks the model as
 * disconnected mid-test and stops its jobs. While the model is testing, each list refreshes the
 * test and its capabilities in state and schedules a test-ready notification after one second.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import cafe.adriel.voyager.core.model.screenModelScope

import com.adcentral.client.model.device.DeviceCapabilitiesInfo
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidConnectedDevice
import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.coroutines.launchDefault

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class TestingJobDeviceCollector(
    private val wasReading: BooleanRef,
    private val model: TicketsDeviceTestScreenModel
) : FlowCollector<List<AndroidConnectedDevice>> {
    override suspend fun emit(value: List<AndroidConnectedDevice>) {
        // True for an empty list, or for one whose devices all use other connection types.
        val emptyUsbDevices =
            value.none { deviceInfo -> deviceInfo.connectionType == AndroidDeviceConnectionType.DEVICE }
        // The device was unplugged after testing had already started
        if (emptyUsbDevices && wasReading.element) {
            model.mutableDeviceState.value =
                TicketsDeviceTestScreenModel.DeviceState.DeviceDisconnectedWhenTesting
            model.stopJobs()
        }
        // Read again after the disconnect branch so that any state change made there is seen here.
        val deviceState = model.mutableDeviceState.value
        if (deviceState == TicketsDeviceTestScreenModel.DeviceState.DeviceTesting) {
            // Marks testing as begun, so a later unplug is reported as a disconnect during the
            // test.
            wasReading.element = true
            val deviceTest = model.getTest(model.state.value.deviceTest)
            val deviceCapabilitiesInfo: DeviceCapabilitiesInfo = when (deviceTest) {
                is DeviceTest.Android -> deviceTest.deviceCapabilitiesInfo
                is DeviceTest.IOS -> deviceTest.deviceCapabilitiesInfo
                is DeviceTest.Manual -> DeviceCapabilitiesInfo()
            }

            model.mutableState.update {
                it.copy(
                    isLoading = false,
                    deviceTest = deviceTest,
                    deviceCapabilitiesInfo = deviceCapabilitiesInfo
                )
            }
            // Runs on each emission while testing, so repeated lists in that state each queue
            // another notification.
            launchDefault(model.screenModelScope) {
                delay(1.seconds)
                model.eventsMutableFlow.emit(
                    TicketsDeviceTestScreenModel.Events.Notification(
                        title = MR.strings.test_ready.localized(),
                        message = MR.strings.checkins_testing_test_ready.localized(),
                        notificationType = NotificationType.SUCCESS
                    )
                )
            }
        }
    }
}
