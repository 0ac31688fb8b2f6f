package com.ralrovio.checkin.device.test

import com.adcentral.client.model.device.DeviceBatteryStatusInfo
import com.adcentral.client.model.device.DeviceExternalDiagnosticsInfo
import com.adcentral.client.model.device.DeviceManualDiagnosticsInfo
import com.adcentral.client.model.device.DeviceTest
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.ManualTestResult
import com.ralrovio.iosdevicetester.TestStatus
import kotlin.time.Duration
import kotlinx.coroutines.Job
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Contract for the device test screen: Model exposes observable state plus the event handlers, and
 * results leave through Dependencies.output.
 */
interface DeviceTestComponent {
	val model: Model

	/**
	 * Messages sent through Dependencies.output. The classes with fields are plain classes, so two
	 * instances with equal fields are not equal; only the data objects compare by value.
	 */
	sealed class Output {
		data object DeviceDisconnectedWhenTesting : Output()
		data object Cancel : Output()

		class DeviceOptionsError(val title: String, val message: String): Output()
		class DeviceOptionsSuccess(val title: String, val message: String): Output()

		class DeviceActivationError(val title: String, val message: String): Output()
		class DeviceActivationSuccess(val title: String, val message: String): Output()

		class TestReadySkeleton(val title: String, val message: String): Output()

		class IsTesting(val active: Boolean): Output()

		class UpdatePasscodeData(
			val passcodeRequiresDeviceLocked: Boolean,
			val passcodeUpdated: Boolean,
			val passcodeNewValue: Boolean?
		): Output()

		class UpdateTestData(val testData: DeviceTestDataRepository): Output()
		/**
		 * Fully qualified because the simple names DeviceExternalDiagnosticsInfo and
		 * DeviceManualDiagnosticsInfo are already imported from the client model package, which
		 * Model's state values use.
		 */
		class UpdateExternalDiagnosticData(
			val externalDiagnosticData: com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo.IOS
		): Output()
		class UpdateManualTestsData(val manualTestsData: com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo.IOS): Output()
		class UpdateTestSkeletonData(val testSkeletonData: DeviceTestDataRepository): Output()
	}

	/**
	 * Every status defaults to SUCCESS, so a fresh instance reports success before any check has
	 * run.
	 */
	data class TestStatusState(
		val deviceInfoStatus: TestStatus = TestStatus.SUCCESS,
		val deviceStatusInfoStatus: TestStatus = TestStatus.SUCCESS,
		val batteryStatusInfoStatus: TestStatus = TestStatus.SUCCESS,
		val accountLocksInfoStatus: TestStatus = TestStatus.SUCCESS,
		val partsVerificationInfoStatus: TestStatus = TestStatus.SUCCESS,
		val internalDiagnosticsInfoStatus: TestStatus = TestStatus.SUCCESS,
		val capabilitiesInfoStatus: TestStatus = TestStatus.SUCCESS,
		val deviceOptionsInfoStatus: TestStatus = TestStatus.SUCCESS
	)

	/**
	 * The Clock.System.now() defaults are read each time a State is built without them, while
	 * copy() keeps the earlier instants. copy() also reuses the same testingJobs list, so a job
	 * added through one copy shows in every copy.
	 */
	data class State(
		val loading: Boolean = false,
		val test: DeviceTest.IOS = DeviceTest.IOS(),
		val isTestingActive: Boolean = false,
		val testingJobs: MutableList<Job> = mutableListOf(),
		val readDeviceUDID: String = "",
		val manualTestsButtonsStopped: Boolean = false,
		val showDeviceActivationAlert: Boolean = false,
		val showDeviceFactoryResetAlert: Boolean = false,
		val showInputCredentialsAlert: Boolean = false,
		val linkedId: String = "",
		val activationProgress: Int = 10,
		val factoryResetProgress: Int = 10,
		val eraseDeviceWhenSave: Boolean = false,
		val wrongEmailOrPassword: Boolean = false,
		val factoryResetChangedByDeviceOptions: Boolean = false,
		val factoryResetStarted: Boolean = false,
		val allowActivateDevice: Boolean = true,
		val mdmRequiresActivation: Boolean = false,
		val passcodeRequiresDeviceLocked: Boolean = false,
		val passcodeUpdated: Boolean = false,
		val passcodeNewValue: Boolean? = null,
		val partsVerificationAvailableKeys: Int = 0,
		val showInputWifiAlert: Boolean = false,
		val wifiSsid: String = "",
		val wifiPassword: String = "",
		val wifiSettingsExist: Boolean = false,
		val wrongWifiSsidOrWifiPassword: Boolean = false,
		val activateAfterWifi: Boolean = true,
		val skipSetupFirst: Boolean = false,
		val setupIsCompleted: Boolean = false,
		val showManualActivationAlert: Boolean = false,
		val timeActivationStarted: Instant = Clock.System.now(),
		val timeActivationLeft: Duration = Duration.ZERO,
		val timeActivationEnd: Instant = Clock.System.now()
	)

	/**
	 * Separate from Output.DeviceDisconnectedWhenTesting despite the shared name; this one is held
	 * as state, the other is sent once through output.
	 */
	sealed class DeviceState {
		data object DeviceTesting : DeviceState()
		data object DeviceDisconnectedWhenTesting : DeviceState()
		data object DeviceTestFinished : DeviceState()
	}

	interface Dependencies {
		val output: (output: Output) -> Unit
		val deviceDataRepository: DeviceDataRepository
		val deviceDataPresentation: DeviceDataPresentation
		val utilRepository: UtilRepository
	}

	interface Events {
		fun onActivateAssistiveTouch(buttonActivated: Boolean)
		suspend fun onRestart()
		suspend fun onShutdown()
		suspend fun onActivate()
		suspend fun onActivateWithCredentials(email: String, password: String)
		fun onHideActivationAlert()
		fun onHideInputCredentialsAlert()
		suspend fun onDeactivate()
		fun onSetEraseDeviceWhenSave(erase: Boolean)
		suspend fun onCheckEraseDeviceWhenSave()
		suspend fun onConfirmErase()
		fun onManualTestRequest(test: ManualTest, play: Boolean)
		fun onChangeManualTests(manualTest: ManualTest, result: ManualTestResult)
		fun onCancel()
		fun onRetry()
		fun onStopJobs()
		fun onUpdateManualTestButtons(stopped: Boolean)
		fun onHideInputWifiAlert()
		suspend fun onSetWifi(
			deviceBasicInfo: DeviceBasicInfo.IOS,
			ssid: String,
			password: String,
			save: Boolean
		)
		suspend fun onContinueWithoutWifi(
			deviceBasicInfo: DeviceBasicInfo.IOS
		)
		fun onHideManualActivationAlert()
		fun onStopActivationTimer()
	}

	/**
	 * Model extends Events, so any holder of the model can also fire every event.
	 */
	interface Model: Events {
		val state: Value<State>
		val deviceState: Value<DeviceState>
		val testStatusState: Value<TestStatusState>
		val externalDiagnosticsState: Value<DeviceExternalDiagnosticsInfo>
		val batteryUpdaterInfoState: Value<DeviceBatteryStatusInfo>
		val manualTestsInfoState: Value<DeviceManualDiagnosticsInfo>
	}
}
