/*
 * Adapts DeviceTestComponentImpl to the DeviceTestComponent.Model interface, passing UI events on
 * to it and exposing its observable values. Some actions are handed to the component's
 * createDestroyLaunch, and others are awaited directly as suspend calls. isSkeleton decides
 * whether manual tests and capabilities come from the repository data or from
 * component.testSkeletonData. Each manual test change updates the component's shared
 * manualTestsInfoData. It then recomputes the totals and hardware problems and emits an output
 * event.
 */
package com.ralrovio.checkin.device.test

import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.IosCommands
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult

internal class DeviceTestComponentModel(
    private val component: DeviceTestComponentImpl,
    private val deviceTestData: DeviceTestDataRepository,
    private val factoryResetDeviceAfterDiagnostic: Boolean?,
    private val isSkeleton: Boolean
) : DeviceTestComponent.Model {
    /**
     * These four values are read once, when the object is built. batteryUpdaterInfoState and
     * manualTestsInfoState are getters that read the component on every access. If the component
     * replaces those Value instances later, only the getter-backed pair follows the change.
     */
    override val state: Value<DeviceTestComponent.State> = component.state
    override val deviceState: Value<DeviceTestComponent.DeviceState> = component.deviceState
    override val testStatusState: Value<DeviceTestComponent.TestStatusState> = component.testStatusState

    override val externalDiagnosticsState: Value<DeviceExternalDiagnosticsInfo> = component.externalDiagnosticsState
    override val batteryUpdaterInfoState: Value<DeviceBatteryStatusInfo>
        get() = component.batteryUpdaterInfoState
    override val manualTestsInfoState: Value<DeviceManualDiagnosticsInfo>
        get() = component.manualTestsInfoState

    override fun onActivateAssistiveTouch(buttonActivated: Boolean) {
        // The block is handed to the component's createDestroyLaunch and is not called inline.
        // onDeactivate and onManualTestRequest use the same path.
        component.createDestroyLaunch(block = { component.activateAssistiveTouch(buttonActivated, deviceTestData) })
    }

    override suspend fun onRestart() {
        // The setDeviceActions argument is evaluated before the notification call, so the command
        // is sent first. Restart, shutdown and erase differ only in the label and the IosCommands
        // value.
        component.showDeviceOptionsNotification(
            "Reboot",
            component.deviceDataRepository.setDeviceActions(deviceTestData.uuid, IosCommands.REBOOT)
        )
    }

    override suspend fun onShutdown() {
        component.showDeviceOptionsNotification(
            "Shutdown",
            component.deviceDataRepository.setDeviceActions(deviceTestData.uuid, IosCommands.SHUTDOWN)
        )
    }

    override suspend fun onActivate() {
        // skipSetupFirst is read from component.data at the moment of the call, so earlier changes
        // to data affect activation.
        component.activateDevice(deviceTestData, component.data.skipSetupFirst)
    }

    override suspend fun onActivateWithCredentials(email: String, password: String) {
        component.activateDeviceWithCredentials(deviceTestData, email, password, component.data.skipSetupFirst)
    }

    override fun onHideActivationAlert() {
        component.hideActivationAlert()
    }

    override fun onHideInputCredentialsAlert() {
        component.hideInputCredentialsAlert()
    }

    override suspend fun onDeactivate() {
        component.createDestroyLaunch(block = { component.deactivate(deviceTestData) })
    }

    override fun onSetEraseDeviceWhenSave(erase: Boolean) {
        // The copy sets aux to true along with the erase flag and keeps every other field of data.
        component.data = component.data.copy(
            aux = true,
            eraseDeviceWhenSave = erase
        )
    }

    override suspend fun onCheckEraseDeviceWhenSave() {
        // The nullable factoryResetDeviceAfterDiagnostic flag is passed through unchanged,
        // including null.
        component.eraseDevice(deviceTestData, factoryResetDeviceAfterDiagnostic)
    }

    override fun onManualTestRequest(test: ManualTest, play: Boolean) {
        // The skeleton path passes no deviceTestData, because the test is requested from skeleton
        // state instead.
        if (!isSkeleton) {
            component.createDestroyLaunch(block = { component.requestManualTest(deviceTestData, test, play) })
        } else {
            component.createDestroyLaunch(block = { component.requestManualTestFromSkeleton(test, play) })
        }
    }

    override fun onChangeManualTests(manualTest: ManualTest, result: ManualTestResult) {
        // Only seven ManualTest values map to fields. Any other value leaves the data unchanged,
        // but the recomputation and output below still run.
        when (manualTest) {
            ManualTest.VIBRATOR -> component.manualTestsInfoData.vibrator = result
            ManualTest.SPEAKER -> component.manualTestsInfoData.speaker = result
            ManualTest.LCD -> component.manualTestsInfoData.lcd = result
            ManualTest.WIRELESS_CHARGE -> component.manualTestsInfoData.wirelessCharging = result
            ManualTest.TOUCHSCREEN -> component.manualTestsInfoData.touchscreen = result
            ManualTest.LED_FLASH -> component.manualTestsInfoData.ledFlash = result
            ManualTest.MIC -> component.manualTestsInfoData.mic = result
            else -> {}
        }

        // The capabilities source follows isSkeleton, the same rule that onManualTestRequest uses.
        val capabilitiesInfo = if (!isSkeleton) {
            deviceTestData.deviceCapabilitiesInfo
        } else {
            component.testSkeletonData.deviceCapabilitiesInfo
        }

        val manualTests = component.deviceDataPresentation.manualTestsToPresentation(
            component.manualTestsInfoData,
            capabilitiesInfo
        )
        // The totals are passed by position to the graph model's copy. For example, if the
        // presentation reports 7 tests with 5 successes, the first two parameters receive 7 and 5.
        component.manualTestsInfo =
            component.manualTestsInfoData.toGraphModel().copy(
                manualTests.totalTest,
                manualTests.totalSuccessTest
            )

        // Problems are recomputed from the full manual test data on every change and replace the
        // earlier summary entry.
        val manualTestsProblems = component.deviceDataRepository.getDeviceManualTestHardwareProblems(
            component.manualTestsInfoData,
            capabilitiesInfo
        )
        component.summaryData =
            component.summaryData.copy(manualTestsProblems = manualTestsProblems)
        // The output carries a copy that includes the totals, for example totalTest=7 and
        // totalSucceededTests=5. The component's own manualTestsInfoData object is not given these
        // values.
        component.output.invoke(
            DeviceTestComponent.Output.UpdateManualTestsData(
                component.manualTestsInfoData.copy(
                    totalTest = manualTests.totalTest,
                    totalSucceededTests = manualTests.totalSuccessTest
                )
            )
        )
    }

    override suspend fun onConfirmErase() {
        component.showDeviceOptionsNotification(
            "Erase",
            component.deviceDataRepository.setDeviceActions(deviceTestData.uuid, IosCommands.ERASE)
        )
    }

    override fun onCancel() {
        // The order here is to mark the device finished, then report that testing stopped, then
        // emit Cancel.
        component.deviceData = DeviceTestComponent.DeviceState.DeviceTestFinished
        component.output.invoke(DeviceTestComponent.Output.IsTesting(false))
        component.output.invoke(DeviceTestComponent.Output.Cancel)
    }

    override fun onRetry() {}

    override fun onStopJobs() {
        component.stopJobs()
    }

    override fun onUpdateManualTestButtons(stopped: Boolean) {
        // The buttons flag takes the stopped value directly, so passing true sets
        // habilitateManualTestsButtons to true.
        component.data = component.data.copy(
            habilitateManualTestsButtons = stopped
        )
    }

    override fun onHideInputWifiAlert() {
        component.handleInputWifiAlert(false)
    }

    override suspend fun onSetWifi(
        deviceBasicInfo: DeviceBasicInfo.IOS,
        ssid: String,
        password: String,
        save: Boolean
    ) {
        // Wi-Fi is applied before the alert is hidden. After that, activateAfterWifi chooses
        // between activating and waiting for a recheck.
        component.setWifi(ssid, password, save)
        component.handleInputWifiAlert(false)
        if (component.data.activateAfterWifi) {
            // The udid only gates the call and is not used. If it is null, nothing happens, and
            // the waiting flag is not set either.
            deviceBasicInfo.udid?.let {
                component.activateDevice(deviceTestData, component.data.skipSetupFirst, true)
            }
        } else {
            component.data = component.data.copy(
                waitingCheckRecheckWifiConnection = true
            )
        }
    }

    override suspend fun onContinueWithoutWifi(deviceBasicInfo: DeviceBasicInfo.IOS) {
        // This follows onSetWifi except that no Wi-Fi is configured. The third argument of
        // activateDevice is true here as well.
        component.handleInputWifiAlert(false)
        if (component.data.activateAfterWifi) {
            deviceBasicInfo.udid?.let {
                component.activateDevice(deviceTestData, component.data.skipSetupFirst, true)
            }
        } else {
            component.data = component.data.copy(
                waitingCheckRecheckWifiConnection = true
            )
        }
    }

    override fun onHideManualActivationAlert() {
        component.handleManualActivationAlert(false)
    }

    override fun onStopActivationTimer() {
        // The timer is cancelled directly rather than through a launched coroutine.
        component.activationTimer.cancel()
    }
}
