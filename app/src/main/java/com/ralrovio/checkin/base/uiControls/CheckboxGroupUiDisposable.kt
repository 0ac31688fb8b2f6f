/*
 * Disposable effect result that cancels whatever coroutine job the shared state holds when the
 * effect leaves composition; an empty state means nothing runs.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class CheckboxGroupUiDisposable(private val jobDelegate: MutableState<Job?>) : DisposableEffectResult {
    override fun dispose() {
        jobDelegate.value?.cancel()
    }
}
