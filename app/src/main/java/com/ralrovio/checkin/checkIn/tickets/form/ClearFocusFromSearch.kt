package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.ui.focus.FocusManager

internal suspend fun clearFocusFromSearch(focusManager: FocusManager) {
    try {
        // Passing true forces the clear even if the focused node resists.
        focusManager.clearFocus(true)
    } catch (_: IllegalStateException) {
        // A failed focus clear is ignored.
    }
}
