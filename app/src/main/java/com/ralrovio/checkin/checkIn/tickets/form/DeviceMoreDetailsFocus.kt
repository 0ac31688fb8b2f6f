/*
 * Waits 100 milliseconds before requesting focus on the given requester; cancelling first prevents
 * the request.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun deviceMoreDetailsFocus(
    nextFieldFocused: FocusRequester,
) {
    delay(100)
    nextFieldFocused.requestFocus()
}
