/*
 * Runs the iOS device review step of a check-in as a Decompose component. It watches the tester's
 * connected-device flow, tests the first listed device and publishes progress through two
 * observable values. The state value tracks the connection and reading phase, and the steps value
 * holds the collected data and per-check flags. The constructor fills steps from the check-in and
 * the optional base state, then starts the first read, and onRetryTest starts a fresh one. Results
 * leave through outputs: Finish or FinishSkeleton carry the test data, TestWarning reports a
 * timeout, and Back and Cancel pass through.
 */
package com.ralrovio.checkin.checkIn.review

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.model.checkIn.DeviceRepairSteps
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.iosdevicetester.DeviceOptionsInfo
import com.ralrovio.iosdevicetester.IosDeviceConnectionType
import com.ralrovio.iosdevicetester.IosDeviceTester
import java.awt.Desktop
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * testsRunAsync is passed unchanged to every test run. checkIMEI turns on the comparison between
 * the check-in's device id and the IMEI that was read. stateBase only contributes its store.
 */
internal class CheckInReviewIOSComponentImpl(
    testsRunAsync: Boolean = false,
    mode: CheckInReviewIOSViewMode = CheckInReviewIOSViewMode.EMOJI,
    context: ComponentContext,
    dependencies: CheckInReviewIOSComponent.Dependencies,
    deviceCheckIn: DeviceCheckIn,
    checkIMEI: Boolean = true,
    stateBase: CheckInComponent.State?,
) : CheckInReviewIOSComponent, ComponentContext by context,
    CheckInReviewIOSComponent.Dependencies by dependencies {

    /**
     * Starts at ConnectDevice. readDevice moves it to DeviceReading, then to DeviceRead,
     * MismatchDevice or DeviceNotSupported, or to DeviceDisconnectedWhenReading when USB is lost.
     */
    private val state = MutableValue<CheckInReviewIOSComponent.State>(CheckInReviewIOSComponent.State.ConnectDevice)
    private val steps = MutableValue(CheckInReviewIOSComponent.Steps())
    /**
     * Incremented by each readDevice call. A collector whose captured number no longer matches
     * cancels itself on its next emission. For example, a retry raises this from 1 to 2, so the
     * first collector stops the next time devices change.
     */
    private var readGeneration = 0

    /**
     * Each assignment replaces the published value, so every copy below becomes visible to
     * observers of steps.
     */
    private var stepData: CheckInReviewIOSComponent.Steps
        get() { return steps.value }
        set(value) { steps.value = value }

    private var data: CheckInReviewIOSComponent.State
        get() { return state.value }
        set(value) { state.value = value }

    /**
     * Exposes the two values read-only and turns user actions into outputs.
     */
    override val model: CheckInReviewIOSComponent.Model = object : CheckInReviewIOSComponent.Model {
        override val steps: Value<CheckInReviewIOSComponent.Steps> = this@CheckInReviewIOSComponentImpl.steps
        override val state: Value<CheckInReviewIOSComponent.State> = this@CheckInReviewIOSComponentImpl.state

        override fun onBack() { output(CheckInReviewIOSComponent.Output.Back) }

        override fun onCancel() { output(CheckInReviewIOSComponent.Output.Cancel) }

        // Finishes with the test that the last successful read or timeout stored in steps.
        override fun onFinish() { output(CheckInReviewIOSComponent.Output.Finish(stepData.test)) }

        // Each check method marks its step as current, waits two seconds, then sets that step's
        // flag. None of them looks at the test data.
        override suspend fun checkDeviceInfo() {
            stepData = stepData.copy(actualStep = DeviceRepairSteps.DEVICE_INFO)
            delay(2000)
            stepData = stepData.copy(deviceInfo = true)
        }

        override suspend fun checkBatteryInfo() {
            stepData = stepData.copy(actualStep = DeviceRepairSteps.BATTERY_INFO)
            delay(2000)
            stepData = stepData.copy(batteryInfo = true)
        }

        override suspend fun checkAccountLock() {
            stepData = stepData.copy(actualStep = DeviceRepairSteps.ACCOUNT_LOCK)
            delay(2000)
            stepData = stepData.copy(accountLock = true)
        }

        override suspend fun checkPartsVerification() {
            stepData = stepData.copy(actualStep = DeviceRepairSteps.PARTS_VERIFICATION)
            delay(2000)
            stepData = stepData.copy(partsVerification = true)
        }

        override suspend fun checkInternalTest() {
            stepData = stepData.copy(actualStep = DeviceRepairSteps.INTERNAL_TEST)
            delay(2000)
            stepData = stepData.copy(internalTest = true)
        }

        // Resetting to ConnectDevice first stops the new collector's disconnect check from firing
        // on a stale DeviceRead state.
        override suspend fun onRetryTest() {
            data = CheckInReviewIOSComponent.State.ConnectDevice
            readDevice(testsRunAsync)
        }

        override fun setHover(value: Boolean) {
            stepData = stepData.copy(isFocused = value)
        }

        override fun onAdClick() {
            resumePauseLaunch {
                val url = stepData.urlAd
                withContext(Dispatchers.IO) {
                    // An empty URL is skipped. The browser call runs on the IO dispatcher, off the
                    // calling thread.
                    if (url.isNotEmpty()) Desktop.getDesktop().browse(URI(url))
                }
            }
        }
    }

    init {
        // Runs before the first read starts, so the IMEI comparison sees checkIn and checkIMEI.
        stepData = stepData.copy(viewMode = mode, checkIn = deviceCheckIn, checkIMEI = checkIMEI)
        if (stateBase != null) {
            stepData = stepData.copy(store = stateBase.store)
        }

        resumePauseLaunch {
            stepData = stepData.copy(started = false)
            readDevice(testsRunAsync)
        }
    }

    private fun readDevice(testsRunAsync: Boolean) {
        val generation = ++readGeneration
        resumePauseLaunch {
            IosDeviceTester.connectedDevices.collect { devices ->
                if (generation != readGeneration) {
                    // This collector belongs to an earlier read.
                    cancel()
                    return@collect
                }
                // Losing the USB connection while a device is being read aborts the reading
                val noUsbDevice = devices.none { it.connectionType == IosDeviceConnectionType.USB }
                // Checked before the device list is handled: losing every USB device while reading
                // or after a read ends this collection. cancel() only takes effect at the next
                // suspension point, so this emission returns right away.
                if ((data == CheckInReviewIOSComponent.State.DeviceReading || data == CheckInReviewIOSComponent.State.DeviceRead) && noUsbDevice) {
                    data = CheckInReviewIOSComponent.State.DeviceDisconnectedWhenReading
                    cancel()
                    return@collect
                }
                // An empty list before any read simply waits for the next emission. Only the first
                // device is tested, whatever its connection type.
                if (devices.isNotEmpty()) {
                    val device = devices[0]
                    data = CheckInReviewIOSComponent.State.DeviceReading
                    // A null result means the test ran past 10 seconds and was cancelled. Control
                    // then falls through to the timeout handling below the let.
                    withTimeoutOrNull(10000) {
                        getTest(device.udid, testsRunAsync)
                    }?.let { test ->
                        if (deviceDataRepository.isUnsupportedDevice(test.deviceBasicInfo) == true) {
                            data = CheckInReviewIOSComponent.State.DeviceNotSupported
                            return@collect
                        } else {
                            data = CheckInReviewIOSComponent.State.DeviceRead
                            stepData = stepData.copy(deviceRead = true, test = test)
                            val id = stepData.checkIn.deviceId
                            // For example, check-in id A and read IMEI B give MismatchDevice. An
                            // empty id, or checkIMEI off, skips the comparison.
                            if (stepData.checkIMEI && id.isNotEmpty() && id != test.deviceBasicInfo.imei) {
                                data = CheckInReviewIOSComponent.State.MismatchDevice
                            }
                            return@collect
                        }
                    }
                    // Test timed out: warn and finish with an empty result for the device
                    stepData = stepData.copy(test = DeviceTestDataRepository(device.udid))
                    this@CheckInReviewIOSComponentImpl.output(CheckInReviewIOSComponent.Output.TestWarning(MR.strings.testing_long.localized(), MR.strings.android_checkin_testing_is_taking_longer_time.localized()))
                    // Gives the warning three seconds on screen before finishing with the
                    // placeholder test.
                    delay(3000)
                    this@CheckInReviewIOSComponentImpl.output(CheckInReviewIOSComponent.Output.FinishSkeleton(stepData.test))
                }
            }
        }
    }

    /**
     * Copies the runTest result field by field, rebuilding the options with just the four flags
     * shown.
     */
    private suspend fun getTest(uuid: String, testsRunAsync: Boolean = false): DeviceTestDataRepository {
        deviceDataRepository.runTest(uuid, testsRunAsync).run {
            return DeviceTestDataRepository(
                uuid = uuid,
                deviceBasicInfo = basicInfo,
                deviceStatusInfo = deviceStatusInfo,
                deviceBatteryStatusInfo = batteryStatusInfo,
                deviceAccountLockInfo = accountLocksInfo,
                devicePartsVerificationInfo = partsVerificationInfo,
                deviceInternalDiagnosticInfo = internalDiagnosticTestsInfo,
                deviceCapabilitiesInfo = capabilitiesInfo,
                deviceOptionsInfo = DeviceOptionsInfo(
                    isActivated = deviceOptionsInfo.isActivated,
                    isAssistiveTouchEnabled = deviceOptionsInfo.isAssistiveTouchEnabled,
                    isLanguageEnglish = deviceOptionsInfo.isLanguageEnglish,
                    isLanguageSpanish = deviceOptionsInfo.isLanguageSpanish,
                ),
                totalEmptyKeys = totalEmptyKeys
            )
        }
    }
}
