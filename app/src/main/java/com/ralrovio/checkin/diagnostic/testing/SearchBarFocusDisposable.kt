/*
 * When the DisposableEffect that returns this object leaves, it clears the model's search bar
 * focus requester by setting it to null.
 */
package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.runtime.DisposableEffectResult

class SearchBarFocusDisposable(
    private val model: TestingBatchComponent.Model
) : DisposableEffectResult {
    override fun dispose() {
        model.setSearchBarFocusRequester(null)
    }
}
