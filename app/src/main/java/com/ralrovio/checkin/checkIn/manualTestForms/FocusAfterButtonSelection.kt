/*
 * Suspends for 200 ms, then asks the given FocusRequester to take focus.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun FocusAfterButtonSelection(focusRequester: FocusRequester) {
    delay(200)
    focusRequester.requestFocus()
}
