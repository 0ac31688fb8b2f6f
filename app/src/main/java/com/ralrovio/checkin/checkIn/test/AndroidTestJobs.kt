/*
 * Wraps calls on the Android test component in suspend lambdas that the caller launches in its own
 * coroutine scope. Building a Step does no work: it only captures the references passed in, and
 * the call runs each time the Step is invoked. A few helpers instead suspend and call straight
 * through, returning the forwarded result. waitForFactoryResetResult polls the component's
 * testData until a flag set elsewhere turns true.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.client.model.core.Store
import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.iosdevicetester.ManualTest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// The Android test model as the extracted save job names it.
internal typealias CheckInTestAndroidModel = CheckInTestAndroidComponentImplModel

/**
 * This lambda type matches the block that launch and async take, so a Step can be passed to them
 * as it is.
 */
private typealias Step = suspend CoroutineScope.() -> Unit

// Coroutine bodies of the Android test model; each hands on to the job written for it in this package.
internal fun onSaveManualTestsStep(component: CheckInTestAndroidComponentImpl, checkInTestData: AndroidDeviceTestDataRepository): Step =
    { component.manualTestsOnSave(checkInTestData) }

internal fun onSaveUninstallHelperStep(component: CheckInTestAndroidComponentImpl, checkInTestData: AndroidDeviceTestDataRepository): Step =
    { component.uninstallHelperIfInstalled(checkInTestData) }

/**
 * The job is constructed inside the lambda and its result is invoked at once, so each run of the
 * Step builds a new job from the current arguments.
 */
internal fun onSaveUploadTestStep(
    deviceCheckIn: DeviceCheckIn,
    component: CheckInTestAndroidComponentImpl,
    model: CheckInTestAndroidComponentImplModel
): Step = { CheckInTestAndroidComponentImplSaveTest(deviceCheckIn, component, model)() }

/**
 * This is a suspend extension on the model, run in place instead of returned as a Step. It reaches
 * the component through the model.
 */
internal suspend fun CheckInTestAndroidComponentImplModel.onCancelStep(checkInTestData: AndroidDeviceTestDataRepository) {
    component.onCancel(checkInTestData)
}

internal fun onFinishTestStep(
    component: CheckInTestAndroidComponentImpl,
    deviceCheckIn: DeviceCheckIn,
    model: CheckInTestAndroidComponentImplModel
): Step = { component.onFinishTest(deviceCheckIn, model) }

internal fun onManualTestRequestStep(
    component: CheckInTestAndroidComponentImpl,
    manualTest: ManualTest,
    play: Boolean,
    checkInTestData: AndroidDeviceTestDataRepository
): Step = { component.onManualTestRequest(manualTest, play, checkInTestData) }

/**
 * Uses the same construct-then-invoke pattern as the save-test Step, so each run builds a new
 * action job.
 */
internal fun onSetDeviceActionStep(
    component: CheckInTestAndroidComponentImpl,
    checkInTestData: AndroidDeviceTestDataRepository,
    action: AndroidCommands
): Step = { CheckInTestAndroidComponentImplSetDeviceAction(component, checkInTestData, action)() }

/**
 * Goes straight to the device data repository with the uuid held in checkInTestData, without
 * passing through a component method.
 */
internal fun onSetDevicePropertyStep(
    component: CheckInTestAndroidComponentImpl,
    checkInTestData: AndroidDeviceTestDataRepository,
    property: AndroidProperties,
    value: AndroidPropertiesValues
): Step = { component.deviceDataRepository.setDeviceProperties(checkInTestData.uuid, property, value) }

internal fun onFactoryResetStep(
    component: CheckInTestAndroidComponentImpl,
    checkInTestData: AndroidDeviceTestDataRepository,
    model: CheckInTestAndroidComponentImplModel
): Step = { component.onFactoryReset(checkInTestData, model) }

/**
 * Suspends in the caller and returns whatever onHideDeviceConfirmationAlert returns.
 */
internal suspend fun onHideAlertStep(checkInTestData: AndroidDeviceTestDataRepository) =
    onHideDeviceConfirmationAlert(checkInTestData)

internal fun factoryRestStep(component: CheckInTestAndroidComponentImpl): Step = { component.factoryRestByFastboot() }

/** Suspends until a collector has marked the factory reset completed. */
internal suspend fun CheckInTestAndroidComponentImpl.waitForFactoryResetResult(): Boolean {
    // Checks every 500 ms and has no timeout. For example, if the flag turns true at 1.2 s, the
    // checks at 0, 0.5 and 1.0 s fail and the loop exits at 1.5 s. If the flag is never set, this
    // suspends until the coroutine is cancelled.
    while (!testData.factoryResetCompleted) delay(500L)
    // Returns only true, so a false result never reaches the caller.
    return true
}

/**
 * A direct suspend forward that returns the component's print data.
 */
internal suspend fun getPrintDataBlock(
    deviceCheckIn: DeviceCheckIn,
    component: CheckInTestAndroidComponentImpl,
    checkInTestData: AndroidDeviceTestDataRepository,
    store: Store
) = component.getPrintData(deviceCheckIn, checkInTestData, store)

internal suspend fun getDeviceIdentifierDataBlock(deviceCheckIn: DeviceCheckIn, component: CheckInTestAndroidComponentImpl) =
    component.getDeviceIdentifierData(deviceCheckIn)
