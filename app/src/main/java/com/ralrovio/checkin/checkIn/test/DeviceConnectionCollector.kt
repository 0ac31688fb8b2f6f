/*
 * Reacts to each list of connected iOS devices by updating the shared state of a
 * CheckInTestComponentImpl. If no device is on USB, the component moves to
 * DeviceDisconnectedWhenTesting and its jobs are stopped. While the component is in DeviceTesting,
 * testData is refreshed: the test statuses are marked LOADING, or a ready output is emitted, and
 * then the test is reloaded from the repository.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.localization.MR
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.IosConnectedDevice
import com.ralrovio.iosdevicetester.IosDeviceConnectionType
import com.ralrovio.iosdevicetester.TestStatus
import kotlinx.coroutines.flow.FlowCollector

internal class DeviceConnectionCollector(
    private val component: CheckInTestComponentImpl,
    private val isSkeleton: Boolean,
    private val checkInTestData: DeviceTestDataRepository
) : FlowCollector<List<IosConnectedDevice>> {

    override suspend fun emit(devices: List<IosConnectedDevice>) {
        // An empty list also counts as disconnected, since none is true for it; a list holding
        // only non-USB connections does too.
        if (devices.none { it.connectionType == IosDeviceConnectionType.USB }) {
            component.data = CheckInTestComponent.State.DeviceDisconnectedWhenTesting
            component.stopJobs()
        }

        // This runs after the disconnect step, which has just replaced data, so a list without USB
        // does not reach this block by way of that new state.
        if (component.data == CheckInTestComponent.State.DeviceTesting) {
            if (isSkeleton) {
                component.testData =
                    component.testData.copy(
                        microphone = TestStatus.LOADING,
                        audio = TestStatus.LOADING,
                        speaker = TestStatus.LOADING,
                        telephony = TestStatus.LOADING,
                        hdd = TestStatus.LOADING,
                        cpu = TestStatus.LOADING,
                        memory = TestStatus.LOADING,
                        touchscreen = TestStatus.LOADING,
                        isTestReady = true,
                    )
            } else {
                component.testData = component.testData.copy(
                    isTestReady = false
                )

                component.output(
                    CheckInTestComponent.Output.TestReadySkeleton(
                        title = MR.strings.login_confirm_password_success.localized(),
                        message = MR.strings.checkins_testing_test_ready.localized()
                    )
                )
            }

            // This runs in both branches, and copying from the just-updated testData keeps the
            // statuses and readiness set above.
            component.testData = component.testData.copy(
                test = component.getTest(checkInTestData)
            )
        }
    }
}
