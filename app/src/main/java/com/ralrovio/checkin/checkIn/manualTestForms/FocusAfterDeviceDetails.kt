package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Waits 100 ms before requesting focus; cancelling the caller skips it.
 */
private suspend fun FocusAfterDeviceDetails(nextFieldFocused: FocusRequester) {
    delay(100)
    nextFieldFocused.requestFocus()
}

/** Moves the focus to [nextFieldFocused] once the form has settled. */
internal suspend fun nextField(nextFieldFocused: FocusRequester) = FocusAfterDeviceDetails(nextFieldFocused)
