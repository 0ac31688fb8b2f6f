/*
 * Reacts to the list of connected fastboot devices by erasing and restarting the first device in
 * the list. Meanwhile it steps factoryResetProgress from 70 to 100, then stops the component's
 * jobs and reports FactoryResetSuccess.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.androiddevicetester.AndroidConnectedDevice
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class FastbootDeviceCollector(
    private val component: CheckInTestAndroidComponentImpl
) : FlowCollector<List<AndroidConnectedDevice>> {
    override suspend fun emit(value: List<AndroidConnectedDevice>) {
        // An empty emission does nothing, so the collector simply waits for a later list that
        // contains a device.
        if (value.isEmpty()) return
        val fastbootDevice = value.firstOrNull() ?: return
        with(fastbootDevice) {
            component.testData = component.testData.copy(
                factoryResetProgress = 70
            )
            delay(1000)
            // Only the first device's udid is erased and then restarted. Any other devices in the
            // list are ignored.
            AndroidDeviceTester.eraseDevice(udid)
            AndroidDeviceTester.restartFastbootDevice(udid)
            component.testData = component.testData.copy(
                factoryResetProgress = 100,
                showFactoryResetAlert = false,
            )
            // Progress 100 is held for 2000 ms before the indeterminate flag is cleared.
            delay(2000)
            component.testData = component.testData.copy(
                isFactoryResetIndeterminate = false,
            )

            // Jobs are stopped before factoryResetCompleted is set and success is emitted, the
            // same order the external diagnostic collector uses.
            component.stopJobs()

            component.testData = component.testData.copy(
                factoryResetCompleted = true
            )

            component.output(CheckInTestAndroidComponent.Output.FactoryResetSuccess)
        }
    }
}
