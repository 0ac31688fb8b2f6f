/*
 * Declares the contract and factory for the iOS device check-in review screen, built on Decompose.
 * The factory passes every argument unchanged to CheckInReviewIOSComponentImpl. Its Model
 * publishes a screen State and a Steps snapshot as observable Values and takes user actions
 * through Events. Results are reported to the parent as Output values through the Dependencies
 * output callback.
 */
package com.ralrovio.checkin.checkIn.review

import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.checkIn.DeviceRepairSteps
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.server.model.features.DeviceReadingAd
import com.ralrovio.checkin.server.model.features.DeviceReadingAdMetric

/**
 * Builds the component with these defaults: tests run synchronously, EMOJI mode, and IMEI checking
 * on. stateBase has no default and may be null.
 */
fun CheckInReviewIOSComponent(
    testsRunAsync: Boolean = false,
    mode: CheckInReviewIOSViewMode = CheckInReviewIOSViewMode.EMOJI,
    context: ComponentContext,
    dependencies: CheckInReviewIOSComponent.Dependencies,
    deviceCheckIn: DeviceCheckIn,
    checkIMEI: Boolean = true,
    stateBase: CheckInComponent.State?,
): CheckInReviewIOSComponent =
    CheckInReviewIOSComponentImpl(
        testsRunAsync = testsRunAsync,
        mode = mode,
        context = context,
        dependencies = dependencies,
        deviceCheckIn = deviceCheckIn,
        checkIMEI = checkIMEI,
        stateBase = stateBase,
    )

interface CheckInReviewIOSComponent {
    val model: Model

    // Results the screen reports through Dependencies.output. The object variants carry no data,
    // while the class variants carry test data or a title and message.
    sealed class Output {
        data object Back : Output()
        data object WrongDevice : Output()
        data object Cancel : Output()
        class Finish(val checkInTest: DeviceTestDataRepository) : Output()
        class FinishSkeleton(val checkInTest: DeviceTestDataRepository) : Output()
        class TestWarning(val title: String, val message: String) : Output()
        class Error(val title: String, val message: String) : Output()
    }

    // state selects the screen phase and steps holds progress flags and data. Both are Decompose
    // Values, so the UI observes changes instead of polling.
    interface Model : Events {
        val state: Value<State>
        val steps: Value<Steps>
    }

    // Phases of connecting to and reading the device, including the failure phases for
    // disconnection, unsupported devices and a mismatched device.
    sealed class State {
        object ConnectDevice : State()
        object DeviceReading : State()
        object DeviceRead : State()
        object DeviceDisconnectedWhenReading : State()
        object DeviceNotSupported : State()
        object MismatchDevice : State()
    }

    interface Dependencies {
        /**
         * Nullable, so the screen can be built without a check-in repository.
         */
        val checkInRepository: CheckInRepository?
        val deviceDataRepository: DeviceDataRepository
        val organizationRepository: OrganizationRepository
        val output: (Output) -> Unit
    }

    // Immutable snapshot of review progress. It starts loading at DEVICE_INFO with every step flag
    // false, and as a data class it is updated by copy.
    data class Steps(
        val loading: Boolean = true,
        val deviceInfo: Boolean = false,
        val deviceOptions: Boolean = false,
        val batteryInfo: Boolean = false,
        val accountLock: Boolean = false,
        val partsVerification: Boolean = false,
        val internalTest: Boolean = false,
        val externalTest: Boolean = false,
        val manualTest: Boolean = false,
        val test: DeviceTestDataRepository = DeviceTestDataRepository(),
        val checkIn: DeviceCheckIn = DeviceCheckIn(),
        val actualStep: DeviceRepairSteps = DeviceRepairSteps.DEVICE_INFO,
        val viewMode: CheckInReviewIOSViewMode = CheckInReviewIOSViewMode.EMOJI,
        val checkIMEI: Boolean = true,
        val ads: List<DeviceReadingAd> = listOf(),
        val backgroundPath: String? = null,
        val assetPath: String? = null,
        val assetHoverPath: String? = null,
        val isFocused: Boolean = false,
        val urlAd: String = "",
        val store: Store = Store(),
        val deviceReadingAdMetric: DeviceReadingAdMetric? = null,
        val deviceRead: Boolean = false,
        val started: Boolean = false
    )

    // The check and retry methods suspend, so they need a coroutine. Navigation, hover and ad
    // clicks are plain calls.
    interface Events {
        fun onBack()
        fun onCancel()
        fun onFinish()
        suspend fun checkDeviceInfo()
        suspend fun checkBatteryInfo()
        suspend fun checkAccountLock()
        suspend fun checkPartsVerification()
        suspend fun checkInternalTest()
        suspend fun onRetryTest()
        fun setHover(value: Boolean)
        fun onAdClick()
    }
}
