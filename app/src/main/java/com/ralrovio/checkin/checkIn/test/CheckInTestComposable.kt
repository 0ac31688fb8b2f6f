package com.ralrovio.checkin.checkIn.test

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState

/**
 * Suspending wrapper that only forwards to model.onCancel, so it can be called from a coroutine.
 */
private suspend fun cancelCheckInTest(model: CheckInTestComponent.Model){
    model.onCancel()
}

/**
 * The iPhone test step: the test state, the phone's model and IMEI as read, and the finish and cancel
 * actions of the model.
 */
@Composable
fun CheckInTestComposable(model: CheckInTestComponent.Model) {
    val state by model.state.subscribeAsState()
    val test by model.testState.subscribeAsState()
    TestScreen(
        disconnected = state == CheckInTestComponent.State.DeviceDisconnectedWhenTesting,
        finished = state == CheckInTestComponent.State.DeviceTestFinished,
        loading = test.loading || test.testLoading,
        lines = listOf(test.test.deviceInfo.modelName, test.test.deviceInfo.imei, test.test.deviceInfo.serialNumber),
        onFinish = model::onFinishTest,
        onCancel = model::onCancel
    )
}
