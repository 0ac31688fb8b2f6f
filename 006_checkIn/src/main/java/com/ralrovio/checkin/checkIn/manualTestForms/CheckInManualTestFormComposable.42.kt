package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.ralrovio.checkin.model.checkIn.CheckInTest

private fun currentFormState(state: State<CheckInManualTestFormComponent.State>): CheckInManualTestFormComponent.State {
    return state.value
}

private fun storeButtonFocus(
    buttonFocus: MutableState<FocusRequester>,
    focusRequester: FocusRequester
) {
    // Writing to the MutableState makes composables that read it recompose with the new requester.
    buttonFocus.value = focusRequester
}

@Composable
private fun getManualTestFormDeviceTurnedOn(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model
) {
    // A null answer is passed on as an empty string, so the child composable always receives a
    // non-null value.
    val canDeviceTurnedOn = manualTest.canDeviceTurnedOn ?: ""

    checkInManualTestFormCanDeviceTurnedOnComposable(
        canDeviceTurnedOn, manualTest, enabled, model
    )
}
