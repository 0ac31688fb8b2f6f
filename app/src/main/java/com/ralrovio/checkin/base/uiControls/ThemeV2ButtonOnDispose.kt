/*
 * Disposable effect result whose dispose does nothing, so no cleanup runs.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.DisposableEffectResult

class ThemeV2ButtonOnDispose: DisposableEffectResult{
    override fun dispose() {
    }
}
