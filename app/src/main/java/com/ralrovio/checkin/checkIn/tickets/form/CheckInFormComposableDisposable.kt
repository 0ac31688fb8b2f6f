/*
 * A DisposableEffectResult whose dispose returns Unit without doing anything.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.runtime.DisposableEffectResult

class CheckInFormComposableDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
