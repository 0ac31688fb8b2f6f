/*
 * Declares the contract for a check-in review step for Android devices, plus a factory that builds
 * it. The UI observes the Model's state and steps values and calls its Events to navigate, run
 * suspendable checks and report ad hover or clicks. Results leave the component only as Output
 * values passed to the output callback in Dependencies. The factory builds the implementation from
 * a Decompose context, the dependencies, the device check-in under review and display options.
 */
package com.ralrovio.checkin.checkIn.review

import androidx.compose.runtime.internal.StabilityInferred
import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.model.checkIn.DeviceRepairSteps
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.features.DeviceReadingAd
import com.ralrovio.checkin.server.model.features.DeviceReadingAdMetric
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.checkIn.CheckInComponent

interface CheckInReviewAndroidComponent {

    val model: Model

    @StabilityInferred(parameters = 1)
    sealed class Output {
        class TestWarning(val title: String, val message: String) : Output()

        @StabilityInferred(parameters = 0)
        class FinishSkeleton(val checkInTest: AndroidDeviceTestDataRepository) : Output()

        @StabilityInferred(parameters = 0)
        class Finish(val checkInTest: AndroidDeviceTestDataRepository) : Output()

        @StabilityInferred(parameters = 1)
        class Error(val title: String, val message: String) : Output()

        data object Back : Output()

        data object Cancel : Output()
    }

    interface Dependencies {
        val output: (Output) -> Unit
        /**
         * Nullable, unlike the other two repositories, so callers may supply no check-in
         * repository.
         */
        val checkInRepository: CheckInRepository?
        val deviceDataRepository: AndroidDataRepository
        val organizationRepository: OrganizationRepository
    }

    interface Model : Events {
        /**
         * Decompose Value is observable, so the UI holds exactly one State at a time and
         * recomposes when it changes.
         */
        val state: Value<State>
        val steps: Value<Steps>
    }

    @StabilityInferred(parameters = 1)
    sealed class State {
        data object ConnectDevice : State()
        data object DeviceReading : State()
        data object DeviceRead : State()
        data object DeviceDisconnectedWhenReading : State()
        data object DeviceNotSupported : State()
        data object MismatchDevice : State()
    }

    /**
     * Every field has a default, so Steps() is the starting value: loading true, all check flags
     * false, step DEVICE_INFO, EMOJI view mode, IMEI check on and no ads. Being a data class, it
     * can be updated with copy.
     */
    @StabilityInferred(parameters = 0)
    data class Steps(
        val loading: Boolean = true,
        val deviceInfo: Boolean = false,
        val deviceOptions: Boolean = false,
        val batteryInfo: Boolean = false,
        val accountLock: Boolean = false,
        val internalTest: Boolean = false,
        val externalTest: Boolean = false,
        val manualTest: Boolean = false,
        val test: AndroidDeviceTestDataRepository = AndroidDeviceTestDataRepository(),
        val checkIn: DeviceCheckIn = DeviceCheckIn(),
        val actualStep: DeviceRepairSteps = DeviceRepairSteps.DEVICE_INFO,
        val viewMode: CheckInReviewAndroidViewMode = CheckInReviewAndroidViewMode.EMOJI,
        val checkIMEI: Boolean = true,
        val ads: List<DeviceReadingAd> = listOf(),
        val backgroundPath: String? = null,
        val assetPath: String? = null,
        val assetHoverPath: String? = null,
        val isFocused: Boolean = false,
        val urlAd: String = "",
        val store: Store = Store(),
        val deviceReadingAdMetric: DeviceReadingAdMetric? = null,
        val isDiagnostics: Boolean = false,
        val deviceRead: Boolean = false,
        val connectDevice: Boolean = false
    )

    interface Events {
        fun onBack()
        fun onCancel()
        fun onFinish()

        /**
         * These checks suspend, so they must be launched from a coroutine.
         */
        suspend fun checkDeviceInfo()
        suspend fun checkBatteryInfo()
        suspend fun checkAccountLock()
        suspend fun checkInternalTest()

        fun setHover(value: Boolean)
        fun onAdClick()
    }
}

/**
 * The function is named like the interface so it reads as a constructor. The defaults for mode,
 * checkIMEI and isDiagnostics match the Steps defaults. It returns the interface type, so callers
 * depend only on the contract.
 */
fun CheckInReviewAndroidComponent(
    mode: CheckInReviewAndroidViewMode = CheckInReviewAndroidViewMode.EMOJI,
    context: ComponentContext,
    dependencies: CheckInReviewAndroidComponent.Dependencies,
    deviceCheckIn: DeviceCheckIn,
    checkIMEI: Boolean = true,
    deviceColor: String,
    stateBase: CheckInComponent.State?,
    isDiagnostics: Boolean = false
): CheckInReviewAndroidComponent =
    CheckInReviewAndroidComponentImpl(
        mode = mode,
        context = context,
        dependencies = dependencies,
        deviceCheckIn = deviceCheckIn,
        checkIMEI = checkIMEI,
        deviceColor = deviceColor,
        stateBase = stateBase,
        isDiagnostics = isDiagnostics
    )
