/*
 * Supplies a Compose DisposableEffectResult whose dispose call does nothing.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.DisposableEffectResult

private class ButtonMultipleSelectionDisposableEffectResult : DisposableEffectResult {
    override fun dispose() {}
}
