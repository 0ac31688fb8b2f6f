/*
 * Requests focus on a FocusRequester after a 300 ms pause, and logs any exception from the request
 * instead of throwing it.
 */
package com.ralrovio.checkin.dashboard.views

import com.ralrovio.logger.Logger
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private val logger = Logger("RequestFocusLater")

suspend fun requestFocusLater(focusRequester: MutableState<FocusRequester>) {
    delay(300)
    try {
        // The state is read only after the delay, so a requester swapped in during the pause is
        // the one used.
        focusRequester.value.requestFocus()
    }catch (ex: Exception) {
        logger.i(ex)
    }
}
