/*
 * Moves keyboard focus to the next focusable element when Tab is pressed, acting as a key-event
 * callback that reports whether it consumed the event.
 */
package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TabKeyHandler(private val focusManager: FocusManager) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        var handled = false
        // Only key-down counts, so one press moves focus once; the matching key-up and any other
        // key return false and pass on.
        if (keyEvent.key == Key.Tab
            && keyEvent.type == KeyEventType.KeyDown
        ) {
            focusManager.moveFocus(FocusDirection.Next)
            handled = true
        }
        return handled
    }
}
