package com.ralrovio.checkin.dashboard.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun requestFocusLater(focusRequester: MutableState<FocusRequester>) {
    delay(300)
    // Focus failures are only logged here, never thrown to the caller.
    try {
        focusRequester.value.requestFocus()
    }catch (ex: Exception) {
        logger.i(ex)
    }
}
