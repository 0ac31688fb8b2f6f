/*
 * Reacts to each list of connected Android devices emitted while a diagnostic runs on the
 * component. It first checks whether the tested device has gone and, if so, reports the disconnect
 * and stops the component's jobs. It then, only while the state is DeviceTesting, records the
 * diagnostic UUID, fetches the test, publishes outputs and marks the test finished. All progress
 * lives in the component's data and deviceData, which this collector reads and replaces with
 * copies.
 */
package com.ralrovio.checkin.android.test

import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidConnectedDevice
import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

import kotlinx.coroutines.flow.FlowCollector

internal class DeviceListCollector(
    private val component: DeviceTestAndroidComponentImpl,
    private val deviceTestData: AndroidDeviceTestDataRepository,
    private val factoryResetDeviceAfterDiagnostic: Boolean?,
) : FlowCollector<List<AndroidConnectedDevice>> {

    override suspend fun emit(value: List<AndroidConnectedDevice>) {

        // Counts as a disconnect only when the tested DEVICE entry is gone, a UDID was already read and no
        // factory reset has started. A device dropping off during reset is therefore not reported.
        val disconnect = value.none { it.connectionType == AndroidDeviceConnectionType.DEVICE && it.udid == component.data.readDeviceUDID }
                && component.data.readDeviceUDID.isNotEmpty()
                && !component.data.factoryResetStarted

        // A disconnect switches deviceData away from DeviceTesting, so the finish branch below is
        // skipped in that same emission.
        if (disconnect) {
            component.output(DeviceTestAndroidComponent.Output.DeviceDisconnectedWhenTesting)
            component.deviceData = DeviceTestAndroidComponent.DeviceState.DeviceDisconnectedWhenTesting
            component.stopJobs()
        }

        // Every emission arriving in DeviceTesting ends the test, because the state is moved to
        // DeviceTestFinished below. Later emissions then skip this block.
        if (component.deviceData == DeviceTestAndroidComponent.DeviceState.DeviceTesting) {
            component.data = component.data.copy(
                diagnosticUUID = deviceTestData.uuid,
            )

            component.data = component.data.copy(
                diagnosticInProgress = false
            )

            component.output(
                DeviceTestAndroidComponent.Output.TestReadySkeleton(
                title = MR.strings.test_ready.localized(),
                message = MR.strings.checkins_testing_test_ready.localized()
            )
            )

            // The fetched test is stored in data after the ready output has been sent.
            val test = component.getTest(deviceTestData)

            component.data = component.data.copy(
                test = test,
            )

            component.output(DeviceTestAndroidComponent.Output.UpdateTestData(deviceTestData))
            component.deviceData = DeviceTestAndroidComponent.DeviceState.DeviceTestFinished
            // A null flag counts as no factory reset, for example null gives performFactoryReset =
            // false.
            component.data = component.data.copy(
                performFactoryReset = factoryResetDeviceAfterDiagnostic ?: false,
            )
        }
    }
}
