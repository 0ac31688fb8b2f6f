package com.ralrovio.checkin.checkIn.test

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState

/**
 * Suspending wrapper that only forwards to model.onCancel, so it can be called from a coroutine.
 */
private suspend fun cancelCheckInTestAndroid(model: CheckInTestAndroidComponent.Model){
    model.onCancel()
}

/**
 * The Android test step: the test state, the phone's model and IMEI as read, and the finish and
 * cancel actions of the model.
 */
@Composable
fun CheckInTestAndroidComposable(model: CheckInTestAndroidComponent.Model) {
    val state by model.state.subscribeAsState()
    val test by model.testState.subscribeAsState()
    TestScreen(
        disconnected = state == CheckInTestAndroidComponent.State.DeviceDisconnectedWhenTesting,
        finished = state == CheckInTestAndroidComponent.State.DeviceTestFinished,
        loading = test.loading,
        lines = listOf(test.modelName, test.imei, test.imei2),
        onFinish = model::onFinishTest,
        onCancel = model::onCancel
    )
}
