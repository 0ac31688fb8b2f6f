/*
 * Declares the contract of the Android device test component: a Model whose Decompose values the
 * screen observes, the Events the screen calls back with, the Output messages sent to the parent
 * through Dependencies.output, and a factory that builds the implementation. The collectors in
 * this package move DeviceState from DeviceTesting to either DeviceDisconnectedWhenTesting or
 * DeviceTestFinished. As device lists and diagnostics or factory-reset messages arrive, they also
 * write updated copies of the component's data.
 */
package com.ralrovio.checkin.android.test

import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.client.model.device.DeviceTest
import com.arkivanov.decompose.value.Value
import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import kotlinx.coroutines.Job
import com.arkivanov.decompose.ComponentContext

interface DeviceTestAndroidComponent {

    val model: Model

    // Models
    interface Model : Events {
        val state: Value<State>
        val deviceState: Value<DeviceState>
        /**
         * Typed with the client model DeviceExternalDiagnosticsInfo, unlike the iosdevicetester
         * type of the same name carried by Output.UpdateExternalDiagnosticData.
         */
        val externalDiagnosticsState: Value<DeviceExternalDiagnosticsInfo>
        val batteryUpdaterInfoState: Value<DeviceBatteryStatusInfo>
        val manualTestsInfoState: Value<DeviceManualDiagnosticsInfo>
    }

    /**
     * Every change is made with copy(), which keeps the same testingJobs list object, so jobs
     * added to it are visible from every later copy. An empty readDeviceUDID means no UDID has
     * been read yet, and the device list collector then reports no disconnect.
     * factoryResetProgress starts at 10, which the screen draws as a tenth of the bar.
     */
    data class State(
        val loading: Boolean = false,
        val test: DeviceTest.Android = DeviceTest.Android(0, 0),
        val isTestingActive: Boolean = false,
        val testingJobs: MutableList<Job> = mutableListOf(),
        val readDeviceUDID: String = "",
        val enableManualTestButtons: Boolean = false,
        val factoryResetInfoAlertVisible: Boolean = false,
        val eraseDeviceWhenSave: Boolean = false,
        val factoryResetChangedByDeviceOptions: Boolean = false,
        val factoryResetProgress: Int = 10,
        val helperIsInstalled: Boolean = false,
        val factoryResetStarted: Boolean = false,
        val factoryResetCompleted: Boolean = false,
        val showDeviceConfirmationAlert: Boolean = false,
        val isSkeleton: Boolean = false,
        val factoryResetInProgress: Boolean = false,
        val factoryResetSuccess: Boolean = false,
        val factoryResetPermissionAlert: Boolean = false,
        val performFactoryReset: Boolean = false,
        val diagnosticUUID: String = "",
        val diagnosticInProgress: Boolean = false
    )

    /**
     * Because the class is sealed, a when over DeviceState that covers all three objects needs no
     * else branch.
     */
    sealed class DeviceState {
        /**
         * The only state in which a device list update stores the test results and sends
         * TestReadySkeleton.
         */
        data object DeviceTesting : DeviceState()
        /**
         * Set together with the matching Output when the tested device entry vanishes before a
         * factory reset has started.
         */
        data object DeviceDisconnectedWhenTesting : DeviceState()
        data object DeviceTestFinished : DeviceState()
    }

    // Events
    interface Events {
        fun onActivateAssistiveTouch(buttonActivated: Boolean)
        /**
         * Suspend events must be called from a coroutine; the rest can be called directly.
         */
        suspend fun onRestart()
        suspend fun onShutdown()
        suspend fun onActivate()
        suspend fun onDeactivate()
        fun onSetEraseDeviceWhenSave(erase: Boolean)
        suspend fun onCheckEraseDeviceWhenSave()
        suspend fun onEraseDevice()
        suspend fun onConfirmErase()
        fun onManualTestRequest(test: ManualTest, play: Boolean)
        fun onChangeManualTests(manualTest: ManualTest, result: ManualTestResult)
        fun onCancel()
        fun onRetry()
        fun onStopJobs()
        fun onUpdateManualTestButtons(stopped: Boolean)
        fun onSetDeviceProperty(property: AndroidProperties, value: AndroidPropertiesValues)
        fun onSetDeviceAction(action: AndroidCommands)
        /**
         * Called by the OK button that acknowledges a finished reset on the test screen.
         */
        fun onHideDeviceConfirmationAlert()
    }

    // Outputs
    sealed class Output {
        /**
         * Sent by the device list collector when the tested device drops off during testing,
         * before the component's jobs are stopped.
         */
        data object DeviceDisconnectedWhenTesting: Output()
        data object Cancel: Output()
        /**
         * These are plain classes, not data classes, so two outputs with equal title and message
         * are still not equal and get no generated toString.
         */
        class DeviceOptionsError(
            val title: String,
            val message: String
        ) : Output()
        class DeviceOptionsSuccess(
            val title: String,
            val message: String
        ) : Output()
        /**
         * Sent when a device list update finds the test still running and its results are about to
         * be stored.
         */
        class TestReadySkeleton(
            val title: String,
            val message: String
        ) : Output()
        class IsTesting(val active: Boolean) : Output()
        /**
         * In the device list collector this follows TestReadySkeleton, after the new test has been
         * written to the data.
         */
        class UpdateTestData(val testData: AndroidDeviceTestDataRepository): Output()
        class UpdateExternalDiagnosticData(val externalDiagnosticData: com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.Android) : Output()
        /**
         * Sent after a factory-reset started or allowed message, once full progress has been shown
         * for two seconds and the jobs are stopped.
         */
        class FactoryResetSuccess(
            val title: String,
            val message: String
        ) : Output()
        class FactoryResetError(
            val title: String,
            val message: String
        ) : Output()
        /**
         * Sent when the helper reports that the factory reset was denied.
         */
        class Warning(
            val title: String,
            val message: String
        ) : Output()
        class UpdateManualTestsData(val manualTestsData: com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.Android) : Output()
    }

    // Dependencies
    interface Dependencies {
        val deviceDataRepository: AndroidDataRepository
        val deviceDataPresentation: AndroidDeviceDataPresentation
        /**
         * Every Output leaves through this function, which returns nothing to the caller.
         */
        val output: (DeviceTestAndroidComponent.Output) -> Unit
    }
}

/**
 * Factory hiding the Impl type; arguments pass through unchanged, including a null
 * factoryResetDeviceAfterDiagnostic.
 */
fun DeviceTestAndroidComponent(
    isSkeleton:Boolean,
    context: ComponentContext,
    dependencies: DeviceTestAndroidComponent.Dependencies,
    deviceTestData: AndroidDeviceTestDataRepository,
    factoryResetDeviceAfterDiagnostic: Boolean?,
): DeviceTestAndroidComponent =
    DeviceTestAndroidComponentImpl(isSkeleton,context,dependencies, deviceTestData,factoryResetDeviceAfterDiagnostic)
