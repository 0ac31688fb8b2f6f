/*
 * Tells the model to show a manual test only when the response's device id differs from the last
 * manual test id in state.
 */
package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.runtime.State

import com.ralrovio.iosdevicetester.TestResponse

internal suspend fun showManualTestIfChanged(
    deviceTest: TestResponse?,
    model: TestingBatchComponent.Model,
    state: State<TestingBatchComponent.State>
) {
    // Precondition: deviceTest must be a ManualTestResponse, because a null or any other subtype
    // makes this cast throw.
    if ((deviceTest as TestResponse.ManualTestResponse).deviceId != state.value.lastManualTestId) {
        model.setShowManualTest(deviceTest.deviceId)
    }
}
