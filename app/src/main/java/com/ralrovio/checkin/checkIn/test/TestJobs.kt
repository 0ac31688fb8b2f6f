/*
 * Gathers the iPhone test step's jobs behind top-level functions. Most of them pass their
 * arguments straight to a collector, block, action class or component extension and return its
 * result. The component is the shared state that these jobs read and write through testData, data
 * and output. Two bodies do more than forward: skeletonExternalDiagnosticsJob narrows the skeleton
 * response before starting diagnostics, and saveTestResumeAction chains check-in creation,
 * printing, raw-log saving and rating, then resets the step to finished on every branch.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.client.model.core.Store
import com.adcentral.localization.MR
import com.ralrovio.checkin.server.model.device.CheckInTestResult
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResult
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInTestRatingRequest
import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.ManualTest
import com.ralrovio.iosdevicetester.RunTestResponseSkeleton

// The iPhone test model as the extracted jobs (OnFinishTest.kt, OnRestart.kt) name it.
internal typealias CheckInTestComponentImplModel = CheckInTestModel

// Builders and coroutine bodies of the iPhone test component and its model; each hands on to the
// class or function written for it in this package.
internal fun checkInTestModel(
    component: CheckInTestComponentImpl,
    checkInTestData: DeviceTestDataRepository,
    isSkeleton: Boolean,
    deviceCheckIn: DeviceCheckIn,
    store: Store,
    leadId: Int?
) = CheckInTestModel(component, checkInTestData, isSkeleton, deviceCheckIn, store, leadId)

internal fun connectedDevicesCollector(
    component: CheckInTestComponentImpl,
    isSkeleton: Boolean,
    checkInTestData: DeviceTestDataRepository
) = DeviceConnectionCollector(component, isSkeleton, checkInTestData)

/** Skeleton test arrived: battery polling on the data it carries. */
internal suspend fun skeletonBatteryUpdaterJob(
    component: CheckInTestComponentImpl,
    checkInTestData: DeviceTestDataRepository,
    response: RunTestResponseSkeleton
) = BatteryUpdaterBlock(component, checkInTestData, response)()

/** Skeleton test arrived: external diagnostics on the internal results and capabilities it carries. */
internal suspend fun skeletonExternalDiagnosticsJob(
    component: CheckInTestComponentImpl,
    checkInTestData: DeviceTestDataRepository,
    response: RunTestResponseSkeleton
) {
    // Callers must pass a Success here; any other variant makes this cast throw ClassCastException
    // before diagnostics start.
    val success = response as RunTestResponseSkeleton.Success
    component.startExternalDiagnostics(
        component.checkInTestSkeletonData,
        success.internalDiagnosticTestInfo,
        success.capabilitiesInfo
    )
}

internal suspend fun deactivateAction(
    component: CheckInTestComponentImpl,
    checkInTestData: DeviceTestDataRepository,
    model: CheckInTestModel
) = DeactivateAction(component, checkInTestData, model).run()

internal suspend fun activateAssistiveTouchAction(
    buttonActivated: Boolean,
    component: CheckInTestComponentImpl,
    checkInTestData: DeviceTestDataRepository,
    model: CheckInTestModel
) = AssistiveTouchToggle(buttonActivated, component, checkInTestData, model).run()

internal suspend fun manualTestRequestAction(
    component: CheckInTestComponentImpl,
    checkInTestData: DeviceTestDataRepository,
    test: ManualTest,
    play: Boolean
) = component.onManualTestRequest(checkInTestData, test, play)

internal suspend fun manualTestRequestSkeletonAction(component: CheckInTestComponentImpl, test: ManualTest, play: Boolean) =
    component.onManualTestRequestSkeleton(test, play)

internal suspend fun printDataAction(
    deviceCheckIn: DeviceCheckIn,
    component: CheckInTestComponentImpl,
    checkInTestData: DeviceTestDataRepository,
    isSkeleton: Boolean,
    store: Store
) = PrintInfoBuilder(deviceCheckIn, component, checkInTestData, isSkeleton, store).build()

internal suspend fun deviceIdentifierAction(deviceCheckIn: DeviceCheckIn, component: CheckInTestComponentImpl) =
    DeviceIdentifierDataBlock(deviceCheckIn, component)()

internal suspend fun saveTestAction(component: CheckInTestComponentImpl, checkInTestData: DeviceTestDataRepository) =
    component.onSaveTest(checkInTestData)

internal suspend fun finishTestAction(deviceCheckIn: DeviceCheckIn, model: CheckInTestModel, component: CheckInTestComponentImpl) =
    model.onFinishTest(deviceCheckIn)

internal fun runImeiAction(component: CheckInTestComponentImpl, imei: String) = component.onRunImei(imei)

/**
 * Saves the iPhone test: a new check-in (then its label and identifier are printed) or a new test of
 * the existing check-in, then the raw logs and the user's rating; the step ends finished either way,
 * an error being reported to the host.
 */
internal suspend fun saveTestResumeAction(deviceCheckIn: DeviceCheckIn, component: CheckInTestComponentImpl, model: CheckInTestModel) {
    // An empty id means no check-in exists yet, so one is created. For example, id "" takes the
    // create branch, while any other id only adds a test to that check-in.
    val testResult = if (deviceCheckIn.id.isEmpty()) {
        // A failed creation is reported at once and yields null, so the when below does nothing
        // more for it.
        when (val res = component.checkInRepository.createDeviceCheckIn(model.getCreateDeviceCheckInRequest())) {
            is CreateDeviceCheckInResult.Error -> null.also { saveTestError(component, res.data?.message) }
            is CreateDeviceCheckInResult.Success -> {
                // The label and identifier print runs before the lookup, so printing does not
                // depend on the test lookup succeeding.
                OnSaveTestPrintJob(component, model, res).run()
                // The created check-in already carries its first test, and fetching it gives both
                // branches the same CheckInTestResult type for the steps below.
                component.checkInRepository.findLastTestByCheckInId(res.deviceCheckIn.id)
            }
        }
    } else {
        // An existing check-in gets a new test from the model's current request.
        component.checkInRepository.createCheckInTest(model.getCreateDeviceTestRequest())
    }
    // testResult is nullable, so this when handles Error, Success and null.
    when (testResult) {
        is CheckInTestResult.Error -> saveTestError(component, testResult.data?.message)
        is CheckInTestResult.Success -> {
            // Raw logs are saved only for a successfully stored test, and they use its result.
            OnSaveTestSaveRawJob(component, testResult).run()
            // A rating is sent only when the user gave one; it is tied to the saved test's id, and
            // its result is not checked.
            component.testData.rate?.let { rate ->
                component.checkInRepository.createDeviceTestRating(
                    CreateDeviceCheckInTestRatingRequest(testResult.deviceTest.id, rate.isGood, rate.comment)
                )
            }
        }
        // Null only comes from a failed check-in creation, which has already been reported.
        null -> {}
    }
    // Reached on every branch, success or error, so loading clears, the state becomes finished and
    // the host is told testing stopped.
    component.testData = component.testData.copy(loading = false)
    component.data = CheckInTestComponent.State.DeviceTestFinished
    component.output(CheckInTestComponent.Output.IsTesting(false))
}

/**
 * A null message becomes empty detail text under the generic error title.
 */
private fun saveTestError(component: CheckInTestComponentImpl, message: String?) =
    component.output(CheckInTestComponent.Output.Error(MR.strings.unexpected_error.localized(), message ?: ""))

internal fun externalDiagnosticsCollector(
    component: CheckInTestComponentImpl,
    checkInTestData: DeviceTestDataRepository,
    capabilitiesInfo: DeviceCapabilitiesInfo.IOS,
    faceIDTooltipInfo: String
) = IosExternalDiagnosticTestCollector(component, checkInTestData, capabilitiesInfo, faceIDTooltipInfo)
