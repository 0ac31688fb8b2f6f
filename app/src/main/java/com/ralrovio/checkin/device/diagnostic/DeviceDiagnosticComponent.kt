/*
 * Declares the contract of a Decompose component for diagnosing an iOS device. Its Model publishes
 * observable Value streams for a UI to read, and it also carries the suspend Events the UI calls
 * to act on the device. The screen's main phase travels on the sealed State stream, while button
 * availability, the summary and device support each have their own stream. A top-level factory
 * builds the implementation from a ComponentContext and Dependencies.
 */
package com.ralrovio.checkin.device.diagnostic

import androidx.compose.ui.graphics.ImageBitmap
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.iosdevicetester.AccountLocksInfoPresentation
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.BatteryInfoPresentation
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.IosCommands
import com.ralrovio.iosdevicetester.IosDevicePairingInfo
import com.ralrovio.iosdevicetester.IosManualTest
import com.ralrovio.iosdevicetester.IosProperties
import com.ralrovio.iosdevicetester.IosPropertiesValues
import com.ralrovio.iosdevicetester.PartsVerificationInfoPresentation
import com.arkivanov.decompose.ComponentContext

interface DeviceDiagnosticComponent {
	val model: Model

	/**
	 * The repository and presentation are supplied by the caller rather than created here.
	 */
	interface Dependencies {
		val deviceDataRepository: DeviceDataRepository
		val deviceDataPresentation: DeviceDataPresentation
	}

	/**
	 * Model extends Events, so one object both publishes state and accepts user actions.
	 */
	interface Model : Events {
		val state: Value<State>
		val iosExternalDiagnosticsState: Value<DeviceExternalDiagnosticsInfo>
		val externalDiagnosticTestsInfoState: Value<ExternalDiagnosticTestsPresentation>
		val deviceDataModeState: Value<Int>
		val stateEvents: Value<StateEvents>
		val stateSummary: Value<StateSummary>
		val stateDeviceNotSupported: Value<Boolean>
		val deviceScreenshotState: Value<ImageBitmap>
		val batteryUpdaterInfoState: Value<BatteryInfoPresentation>
	}

	/**
	 * Every event is suspend, so callers must invoke them from a coroutine; the udid arguments
	 * name the target device.
	 */
	interface Events {
		suspend fun onRefreshTest()
		suspend fun onFinishTest()
		suspend fun onRetryTest()
		suspend fun onSwitchMode(checked: Boolean)
		suspend fun onConfirmErase(udid: String)
		suspend fun onSetAction(udid: String, action: IosCommands)
		suspend fun onSetProperty(udid: String, property: IosProperties, value: IosPropertiesValues)
		suspend fun onChangeManualTests(
			values: Map<String, InternalDiagnosticTestResult>,
			test: IosManualTest,
			udid: String
		)
	}

	/**
	 * State is sealed, so a when over it must cover all four cases.
	 */
	sealed class State {
		object Loading : State()
		/**
		 * pairingInfo defaults to null, so Verification() can be built before pairing info exists.
		 */
		data class Verification(
			val pairingInfo: IosDevicePairingInfo? = null
		) : State()

		/**
		 * Only externalHardwareInfo may be absent; every other section is required to build
		 * Loaded.
		 */
		data class Loaded(
			val basicInfo: BasicInfoPresentation,
			val deviceStatusInfo: DeviceStatusInfoPresentation,
			val externalHardwareInfo: DeviceCapabilitiesInfo? = null,
			val accountLocksInfo: AccountLocksInfoPresentation,
			val batteryInfo: BatteryInfoPresentation,
			val partsVerificationInfo: PartsVerificationInfoPresentation,
			val internalDiagnosticTestsInfo: InternalDiagnosticTestsPresentation,
		) : State()

		object Finished : State()
	}

	/**
	 * Both flags default to true.
	 */
	data class StateEvents(
		val isFinishValid: Boolean = true,
		val isRefreshValid: Boolean = true,
	)

	/**
	 * Identity fields default to null and problem lists to empty; testingScore starts at 100, and
	 * as a var it can change on an existing instance without copy.
	 */
	data class StateSummary(
		val device_udid: String? = null,
		val deviceName: String? = null,
		val imei: String? = null,
		val deviceColor: String? = null,
		val deviceModel: String? = null,

		val internalHardwareProblems: List<String> = arrayListOf(),
		val externalHardwareProblems: List<String> = arrayListOf(),
		var manualTestsProblems: Map<String, InternalDiagnosticTestResult?> = emptyMap(),

		val deviceWarnings: List<String> = arrayListOf(),
		val deviceProblems: List<String> = arrayListOf(),
		var testingScore: Int = 100
	)
}

/**
 * Shares the interface's name, so callers write DeviceDiagnosticComponent(context, dependencies)
 * and never reference the Impl class directly.
 */
fun DeviceDiagnosticComponent(
    context: ComponentContext,
    dependencies: DeviceDiagnosticComponent.Dependencies
): DeviceDiagnosticComponent =
    DeviceDiagnosticComponentImpl(
        context = context,
        dependencies = dependencies
    )
