/*
 * Finishes a factory reset for a device seen in fastboot mode, using the first device of each
 * emitted list. It erases and restarts that device through AndroidDeviceTester and moves
 * factoryResetProgress from 70 to 100. It then shows the alert, stops the component's jobs and
 * marks success before emitting FactoryResetSuccess.
 */
package com.ralrovio.checkin.android.test

import com.adcentral.localization.MR
import com.ralrovio.androiddevicetester.AndroidConnectedDevice
import com.ralrovio.androiddevicetester.AndroidDeviceTester

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class FactoryRestFastbootCollector(
    private val component: DeviceTestAndroidComponentImpl,
) : FlowCollector<List<AndroidConnectedDevice>> {
    override suspend fun emit(value: List<AndroidConnectedDevice>) {
        // An empty list does nothing. Any device after the first is ignored.
        value.firstOrNull()?.let {
            component.data = component.data.copy(
                factoryResetProgress = 70
            )

            delay(1000)
            // The erase runs before the restart, on the same UDID.
            AndroidDeviceTester.eraseDevice(it.udid)
            AndroidDeviceTester.restartFastbootDevice(it.udid)
            // The progress flags are set before the alert and before success is recorded.
            component.data = component.data.copy(
                factoryResetProgress = 100,
                factoryResetInProgress = false
            )
            delay(2000)

            component.showFactoryResetAlert()
            component.stopJobs()
            component.data = component.data.copy(
                factoryResetSuccess = true,
            )
            component.output(
                DeviceTestAndroidComponent.Output.FactoryResetSuccess(
                    title = MR.strings.factory_reset_success.localized(),
                    message = MR.strings.factory_reset_success_description.localized()
                )
            )
        }


    }
}
