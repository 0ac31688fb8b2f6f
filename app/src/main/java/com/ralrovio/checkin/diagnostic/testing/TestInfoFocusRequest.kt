/*
 * Waits 500 ms and then requests focus for a field, but only on the testing-mode tab with the
 * credits modal closed and the field still focusable.
 */
package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.ralrovio.checkin.model.diagnostic.DiagnosticTab

import kotlinx.coroutines.delay

internal suspend fun testInfoFocusRequest(
    isFocusable: MutableState<Boolean>,
    focusRequester: FocusRequester,
    state: State<TestingBatchComponent.State>,
) {
    if (state.value.diagnosticTab == DiagnosticTab.TESTING_MODE && !state.value.showCreditsModal){
        // The wait comes before the focusable check, so isFocusable is read as it stands after the
        // delay.
        delay(500)
        // A failed focus request is logged and swallowed here, so the calling coroutine carries
        // on.
        try {
            if (isFocusable.value) {
                focusRequester.requestFocus()
            }
        } catch (e:Exception){
            logger.i(e)
        }

    }
}
