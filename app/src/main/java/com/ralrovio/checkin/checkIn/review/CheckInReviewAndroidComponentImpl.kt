/*
 * Drives the Android device check-in review: it watches connected devices, runs a test on the
 * first attached one with a two-minute limit, and publishes results through two observable values,
 * a screen state and a step record. The constructor seeds the step record from the check-in, IMEI
 * flag, view mode and optional base store, then starts reading in a resume/pause-scoped coroutine.
 * Reading moves the state from DeviceReading to DeviceRead, DeviceNotSupported, MismatchDevice or
 * DeviceDisconnectedWhenReading. The Model exposes both values, maps UI actions to outputs, and
 * offers step checks that each mark one step active, wait two seconds, then mark it done.
 */
package com.ralrovio.checkin.checkIn.review

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.checkIn.CheckInComponent
import com.ralrovio.checkin.model.checkIn.DeviceRepairSteps
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import java.awt.Desktop
import java.net.URI
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * deviceColor replaces the color in every test result, and stateBase contributes only its store to
 * the step record.
 */
class CheckInReviewAndroidComponentImpl(
    mode: CheckInReviewAndroidViewMode = CheckInReviewAndroidViewMode.EMOJI,
    context: ComponentContext,
    dependencies: CheckInReviewAndroidComponent.Dependencies,
    deviceCheckIn: DeviceCheckIn,
    checkIMEI: Boolean = true,
    deviceColor: String,
    stateBase: CheckInComponent.State?,
    isDiagnostics: Boolean = false
) : CheckInReviewAndroidComponent,
    ComponentContext by context,
    CheckInReviewAndroidComponent.Dependencies by dependencies {

    /**
     * The state starts at ConnectDevice and changes only through the data property below.
     */
    private val state = MutableValue<CheckInReviewAndroidComponent.State>(CheckInReviewAndroidComponent.State.ConnectDevice)
    private val steps = MutableValue(CheckInReviewAndroidComponent.Steps())
    private var color: String = ""
    /**
     * stepData and data read and write the MutableValue directly, so every assignment is pushed at
     * once to observers of the Model.
     */
    private var stepData
        get() = steps.value
        set(value) {
            steps.value = value
        }
    private var data
        get() = state.value
        set(value) {
            state.value = value
        }

    init {
        color = deviceColor
        // copy keeps every other Steps field at its default value.
        stepData =
            stepData.copy(
                checkIn = deviceCheckIn,
                checkIMEI = checkIMEI,
                viewMode = mode,
                isDiagnostics = isDiagnostics
            )

        // A null stateBase leaves the store at its Steps default.
        stateBase?.let {
            stepData =
                stepData.copy(
                    store = it.store
                )
        }

        // connectDevice is cleared before readDevice, which launches its own collecting coroutine.
        resumePauseLaunch {
            stepData =
                stepData.copy(
                    connectDevice = false
                )
            readDevice()
        }
    }

    /**
     * Runs the repository test for the device id and rebuilds the result with the color swapped
     * for the constructor's deviceColor. All other fields are kept as returned.
     */
    private suspend fun getTest(uuid: String): AndroidDeviceTestDataRepository =
        deviceDataRepository.runTest(uuid).run {
            AndroidDeviceTestDataRepository(uuid, basicInfo.copy(color = color), deviceStatusInfo, batteryStatusInfo, accountLocksInfo, capabilitiesInfo, internalDiagnosticTestsInfo, totalEmptyKeys)
        }

    private fun readDevice() =
        resumePauseLaunch {
            // Each emitted device list is handled to the end, including the test and delays,
            // before the next list is taken.
            AndroidDeviceTester
                .connectedDevices
                .collect { devices ->
                    val disconnected = devices.none { it.connectionType == AndroidDeviceConnectionType.DEVICE }
                    // Disconnection counts only after reading has started. At ConnectDevice, a
                    // list without a DEVICE entry just waits for the next emission.
                    if ((data == CheckInReviewAndroidComponent.State.DeviceReading || data == CheckInReviewAndroidComponent.State.DeviceRead) && disconnected) {
                        data = CheckInReviewAndroidComponent.State.DeviceDisconnectedWhenReading
                        // Cancellation is cooperative, so handling of this emission ends here.
                        cancel()
                        return@collect
                    }

                    if (devices.isNotEmpty()) {
                        // Only the first DEVICE-type entry is tested, and a later emission with a
                        // device present starts a new test.
                        devices.firstOrNull { it.connectionType == AndroidDeviceConnectionType.DEVICE }?.let {
                            data = CheckInReviewAndroidComponent.State.DeviceReading

                            // Yields null if getTest runs past two minutes, and the pending test
                            // is cancelled.
                            val test =
                                withTimeoutOrNull(2.minutes) {
                                    getTest(it.udid)
                                }

                            if (test != null) {
                                // Check if device is unsupported
                                if (deviceDataRepository.isUnsupportedDevice(test.deviceBasicInfo) == true) {
                                    data = CheckInReviewAndroidComponent.State.DeviceNotSupported
                                    return@collect // Don't go forward, keep state as DeviceNotSupported
                                }

                                // The state and test are stored before the IMEI check, so a
                                // mismatch overwrites DeviceRead but the test data stays in the
                                // steps.
                                data = CheckInReviewAndroidComponent.State.DeviceRead
                                stepData =
                                    stepData.copy(
                                        deviceRead = true,
                                        test = test
                                    )

                                val expectedImeiSerialNumber = stepData.checkIn.deviceId
                                // The check is skipped when checkIMEI is false, when the check-in
                                // has no deviceId, or when the device reports no IMEI. For
                                // example, deviceId "A1" with imei "X" and serial "A1" passes,
                                // because matching either field is enough.
                                if (stepData.checkIMEI && expectedImeiSerialNumber.isNotEmpty()) {
                                    val imei = test.deviceBasicInfo.imei
                                    if (!imei.isNullOrEmpty()) {
                                        val isVerified =
                                            expectedImeiSerialNumber == test.deviceBasicInfo.imei ||
                                                expectedImeiSerialNumber == test.deviceBasicInfo.serialNumber

                                        if (!isVerified) {
                                            data = CheckInReviewAndroidComponent.State.MismatchDevice
                                            return@collect
                                        }
                                    }
                                }
                            } else {
                                // On timeout the test holds only the device id, and the state
                                // stays DeviceReading. The user is warned, and after three seconds
                                // the skeleton is finished with that bare test.
                                stepData =
                                    stepData.copy(
                                        test = AndroidDeviceTestDataRepository(it.udid)
                                    )

                                output(CheckInReviewAndroidComponent.Output.TestWarning(MR.strings.testing_long.localized(), MR.strings.android_checkin_testing_is_taking_longer_time.localized()))
                                delay(3000)
                                output(CheckInReviewAndroidComponent.Output.FinishSkeleton(stepData.test))
                            }
                        }
                    }
                }
        }

    override val model: CheckInReviewAndroidComponent.Model =
        object : CheckInReviewAndroidComponent.Model {
            override val state: Value<CheckInReviewAndroidComponent.State> = this@CheckInReviewAndroidComponentImpl.state
            override val steps: Value<CheckInReviewAndroidComponent.Steps> = this@CheckInReviewAndroidComponentImpl.steps

            override fun onBack() {
                output(CheckInReviewAndroidComponent.Output.Back)
            }

            override fun onCancel() {
                output(CheckInReviewAndroidComponent.Output.Cancel)
            }

            override fun onFinish() {
                // Hands over whatever test the steps hold, which is either a full result or the
                // bare one from the timeout path.
                output(CheckInReviewAndroidComponent.Output.Finish(stepData.test))
            }

            // The four check methods share one pattern: set actualStep, wait two seconds, then set
            // that step's done flag. Awaiting them in turn lets observers see one active step at a
            // time.
            override suspend fun checkDeviceInfo() {
                stepData =
                    stepData.copy(
                        actualStep = DeviceRepairSteps.DEVICE_INFO
                    )

                delay(2000)

                stepData =
                    stepData.copy(
                        deviceInfo = true
                    )
            }

            override suspend fun checkBatteryInfo() {
                stepData =
                    stepData.copy(
                        actualStep = DeviceRepairSteps.BATTERY_INFO
                    )

                delay(2000)

                stepData =
                    stepData.copy(
                        batteryInfo = true
                    )
            }

            override suspend fun checkAccountLock() {
                stepData =
                    stepData.copy(
                        actualStep = DeviceRepairSteps.ACCOUNT_LOCK
                    )

                delay(2000)

                stepData =
                    stepData.copy(
                        accountLock = true
                    )
            }

            override suspend fun checkInternalTest() {
                stepData =
                    stepData.copy(
                        actualStep = DeviceRepairSteps.INTERNAL_TEST
                    )

                delay(2000)

                stepData =
                    stepData.copy(
                        internalTest = true
                    )
            }

            // Stores the hover state in the steps so the view can react to focus.
            override fun setHover(value: Boolean) {
                stepData =
                    stepData.copy(
                        isFocused = value
                    )
            }

            // The URL is read on the current dispatcher, and the browser is opened on the IO
            // dispatcher. An empty URL opens nothing.
            override fun onAdClick() {
                resumePauseLaunch {
                    val url = stepData.urlAd
                    withContext(Dispatchers.IO) {
                        if (url.isNotEmpty()) {
                            Desktop.getDesktop().browse(URI(url))
                        }
                    }
                }
            }
        }
}
