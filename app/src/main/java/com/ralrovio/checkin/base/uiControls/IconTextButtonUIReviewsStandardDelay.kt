/*
 * Suspends the caller for 100 milliseconds and changes no state.
 */
package com.ralrovio.checkin.base.uiControls

import kotlinx.coroutines.delay

internal suspend fun iconTextButtonUIReviewsStandardDelay() {
    delay(100)
}
