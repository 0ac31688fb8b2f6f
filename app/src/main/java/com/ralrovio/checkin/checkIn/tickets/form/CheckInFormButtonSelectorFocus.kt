/*
 * Suspends for 200 milliseconds, then requests focus; cancelling during the wait skips the
 * request.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun checkInFormButtonSelectorFocus(
    focusRequester: FocusRequester,
) {
    delay(200)
    focusRequester.requestFocus()
}
