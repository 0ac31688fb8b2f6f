/*
 * Force-clears focus and swallows any IllegalStateException the focus manager throws.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.ui.focus.FocusManager

fun removeSearchFocus(focusManager: FocusManager) = try {
    focusManager.clearFocus(true)
} catch (e: IllegalStateException) { }
