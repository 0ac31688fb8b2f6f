/*
 * Handles key events for one grade entry, reading and writing the shared text state and asking the
 * model to save through onSaveDeviceGrade.
 */
package com.ralrovio.checkin.diagnostic.table

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade

// Enter (without Shift) saves the trimmed grade; a blank entry restores the stored grade.
internal class GradeItemKeyHandler(
    private val text: MutableState<String>,
    private val model: DiagnosticTableComponent.Model,
    private val item: DeviceGrade,
    private val stateDelegate: State<DiagnosticTableComponent.State>
) : (KeyEvent) -> Unit {
    override fun invoke(event: KeyEvent) {
        if (event.key == Key.Enter && !event.isShiftPressed) {
            // Whitespace-only input counts as blank: for example, "  " takes the else branch and
            // puts item.grade back.
            if (text.value.trim().isNotEmpty()) {
                // While a save is in progress, the key press is dropped and the text is left as
                // typed.
                if (!stateDelegate.value.isSavingGrade) {
                    model.onSaveDeviceGrade(item.id, text.value.trim())
                    // After a save, the field is cleared only for items whose id is zero or below,
                    // while items with positive ids keep the typed text.
                    if (item.id <= 0) {
                        text.value = ""
                    }
                }
            } else text.value = item.grade
        }
    }
}
