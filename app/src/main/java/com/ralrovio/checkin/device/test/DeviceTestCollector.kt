/*
 * Reacts to each list of connected iOS devices from a flow by updating the shared state of
 * componentImpl: its data, testStatusData and deviceData. Each emission first checks whether the
 * device under test is gone, and if so stops jobs and leaves the testing state. Test results are
 * then processed only while deviceData is DeviceTesting. In skeleton mode only loading
 * placeholders are shown. Otherwise the test is fetched once and setup tracking and optional
 * activation start, after which deviceData becomes DeviceTestFinished.
 */
package com.ralrovio.checkin.device.test

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.ActivationState
import com.ralrovio.iosdevicetester.IosConnectedDevice
import com.ralrovio.iosdevicetester.IosDeviceConnectionType
import com.ralrovio.iosdevicetester.TestStatus
import kotlinx.coroutines.flow.FlowCollector

internal class DeviceTestCollector(private val componentImpl: DeviceTestComponentImpl, private val deviceTestData: DeviceTestDataRepository, private val isSkeleton: Boolean, private val activateDeviceWhenConnect: Boolean?, private val factoryResetDeviceAfterDiagnostic: Boolean?) : FlowCollector<List<IosConnectedDevice>> {
    override suspend fun emit(value: List<IosConnectedDevice>) {
        // Disconnected when no USB device is left, or the device being read is no longer attached over USB
        val deviceDisconnectedWhenTesting = value.none { it.connectionType == IosDeviceConnectionType.USB }
                || value.none { it.connectionType == IosDeviceConnectionType.USB && it.udid == componentImpl.data.readDeviceUDID }
                && componentImpl.data.readDeviceUDID.isNotEmpty()
        // Because && binds tighter than ||, the UDID match only counts when readDeviceUDID is
        // non-empty, while an empty USB list counts as a disconnect on its own. Once
        // factoryResetStarted is set, a disconnect neither emits output nor stops jobs.
        if (deviceDisconnectedWhenTesting && !componentImpl.data.factoryResetStarted) {
            componentImpl.output(DeviceTestComponent.Output.DeviceDisconnectedWhenTesting)
            componentImpl.deviceData = DeviceTestComponent.DeviceState.DeviceDisconnectedWhenTesting
            componentImpl.stopJobs()
        }
        // A disconnect just handled has already replaced DeviceTesting, so the test block below is
        // skipped in that same emission.
        if (componentImpl.deviceData == DeviceTestComponent.DeviceState.DeviceTesting) {
            componentImpl.data =
                componentImpl.data.copy(uuid = deviceTestData.uuid)
            // Skeleton mode marks the eight sensor tests as LOADING and fetches no test data.
            if (isSkeleton){
                componentImpl.testStatusData =
                    componentImpl.testStatusData.copy(wifiTest = TestStatus.LOADING, bluetoothTest = TestStatus.LOADING, gps = TestStatus.LOADING, gyroscopeTest = TestStatus.LOADING, microphoneTest = TestStatus.LOADING, magnetometerTest = TestStatus.LOADING, touchDisplay = TestStatus.LOADING, vibration = TestStatus.LOADING)
                componentImpl.data =
                    componentImpl.data.copy(isLoading = true)
            } else {
                componentImpl.data =
                    componentImpl.data.copy(isLoading = false)
                componentImpl.output(
                    DeviceTestComponent.Output.TestReadySkeleton(
                        MR.strings.test_ready.localized(),
                        MR.strings.checkins_testing_test_ready.localized()
                    )
                )
                val deviceTest = componentImpl.getTest(deviceTestData)
                componentImpl.data = componentImpl.data.copy(test = deviceTest)
                componentImpl.output(DeviceTestComponent.Output.UpdateTestData(deviceTestData))
                // Leaving DeviceTesting here makes later emissions skip this block, so getTest
                // runs once per entry into the testing state.
                componentImpl.deviceData = DeviceTestComponent.DeviceState.DeviceTestFinished
                // A null answer counts as false.
                val skipFirstStep = componentImpl.deviceDataRepository.skipAfterActivation(deviceTestData.deviceBasicInfo) == true
                componentImpl.data = componentImpl.data.copy(skipAfterActivation = skipFirstStep)
                val setupInfo = componentImpl.deviceDataRepository.updateDeviceSetupStatusInfo(deviceTestData.uuid)
                // A null finishedAllSteps counts as not finished, so the activation screen stays
                // visible and polling starts.
                if (setupInfo.finishedAllSteps == true && deviceTest.deviceStatusInfo.toIOSDataRepository().activationState == ActivationState.ACTIVATED) {
                    componentImpl.data =
                        componentImpl.data.copy(showContentFromActivationScreen = false, deviceActivated = true)
                } else {
                    componentImpl.data =
                        componentImpl.data.copy(showContentFromActivationScreen = true)
                    // The updater job is kept in data.testingJobs next to the other testing jobs.
                    componentImpl.data.testingJobs.add(componentImpl.createDestroyLaunch {
                        componentImpl.startSetupUpdater(
                            deviceTestData
                        )
                    })
                }
                // This check reads activationState from deviceTestData directly, not from the
                // fetched deviceTest used above.
                if (deviceTestData.deviceStatusInfo.activationState == ActivationState.DEACTIVATED && activateDeviceWhenConnect == true && componentImpl.data.allowActivateDevice){
                    componentImpl.activateDevice(deviceTestData, skipFirstStep)
                }
                // A null flag is stored as false.
                componentImpl.data =
                    componentImpl.data.copy(factoryResetDeviceAfterDiagnostic = factoryResetDeviceAfterDiagnostic == true)
            }
        }
    }
}
