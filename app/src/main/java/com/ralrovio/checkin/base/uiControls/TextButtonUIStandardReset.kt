/*
 * Suspends for 100 ms, then resets the given selected state to false.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun textButtonUIStandardReset(isSelected: MutableState<Boolean>) {
    delay(100)
    isSelected.value = false
}
