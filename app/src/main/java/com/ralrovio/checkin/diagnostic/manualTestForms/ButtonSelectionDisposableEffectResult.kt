/*
 * A DisposableEffect result whose dispose does nothing, so disposal releases nothing.
 */
package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.runtime.DisposableEffectResult

private class ButtonSelectionDisposableEffectResult constructor() : DisposableEffectResult {
    override fun dispose() {
    }
}
