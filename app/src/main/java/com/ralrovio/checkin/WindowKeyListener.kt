/*
 * Handles keyboard shortcuts for a main window and a debug window as a key-event function. Meta+W
 * hides the main window, and Alt+Shift+D without Ctrl or Meta toggles the debug window, placing it
 * beside the main window before showing it.
 */
package com.ralrovio.checkin

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState

class WindowKeyListener(
    private val showMainWindowState: MutableState<Boolean>,
    private val showDebugWindowState: MutableState<Boolean>,
    private val mainWindowState: WindowState,
    private val debugWindowState: WindowState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types return false without touching any state.
        if (event.type != KeyEventType.KeyDown) {
            return false
        }
        if (event.key == Key.W && event.isMetaPressed) {
            showMainWindowState.value = false
            return false
        }
        if (event.key == Key.D && event.isAltPressed && event.isShiftPressed && !event.isCtrlPressed && !event.isMetaPressed) {
            val show = !showDebugWindowState.value
            // Geometry is set before the visibility flag flips, so the window opens already in
            // place. Hiding leaves its last geometry as it was.
            if (show) {
                updateDebugWindow()
            }
            showDebugWindowState.value = show
            return false
        }
        // Any other key-down returns true, unlike the two shortcuts, which return false.
        return true
    }

    // Places the debug window right next to the main window, matching its height.
    private fun updateDebugWindow() {
        val main = mainWindowState
        with (debugWindowState) {
            debugWindowState.placement = WindowPlacement.Floating
            // A main window at x=100 with width 800dp puts the debug window at x=900.
            position = WindowPosition(
                x = main.position.x + main.size.width,
                y = main.position.y,
            )
            size = DpSize(width = 400.dp, height = main.size.height)
        }
    }
}
