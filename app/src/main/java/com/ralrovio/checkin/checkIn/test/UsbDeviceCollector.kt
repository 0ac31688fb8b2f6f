/*
 * Watches the USB device list. It treats the loss of a DEVICE-type connection as a disconnect
 * during testing, and on each emission in the DeviceTesting state it runs the device test and
 * stores the result in testData.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidConnectedDevice
import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class UsbDeviceCollector(
    private val wasReading: Ref.BooleanRef,
    private val component: CheckInTestAndroidComponentImpl,
    private val checkInTestData: AndroidDeviceTestDataRepository
) : FlowCollector<List<AndroidConnectedDevice>> {
    override suspend fun emit(value: List<AndroidConnectedDevice>) {
        // wasReading only becomes true after a test has started, so an empty list, or one holding
        // only other connection types, counts as a disconnect only after reading began.
        if (value.none { it.connectionType == AndroidDeviceConnectionType.DEVICE } && wasReading.element) {
            // While a factory reset is running, losing the device does not change the state or
            // stop jobs.
            if (!component.testData.factoryResetStarted) {
                component.data = CheckInTestAndroidComponent.State.DeviceDisconnectedWhenTesting
                component.stopJobs()
            }
        }
        // This is checked after the disconnect branch, so a state switched to
        // DeviceDisconnectedWhenTesting in this same emission skips the test.
        if (component.data == CheckInTestAndroidComponent.State.DeviceTesting) {
            // The continue button is disabled and a skeleton message is emitted before the test
            // runs.
            component.testData = component.testData.copy(isContinueButtonEnabled = false)
            component.output(
                CheckInTestAndroidComponent.Output.TestReadySkeleton(
                    MR.strings.login_confirm_password_success.localized(),
                    MR.strings.checkins_testing_test_ready.localized()
                )
            )
            // Setting the flag before getTest means any later emission without a DEVICE entry is
            // handled as a disconnect.
            wasReading.element = true
            // Each emission made while the state is DeviceTesting runs getTest again and replaces
            // the test stored in testData.
            val deviceTest = component.getTest(checkInTestData)
            component.testData = component.testData.copy(
                test = deviceTest,
            )
        }
    }
}
