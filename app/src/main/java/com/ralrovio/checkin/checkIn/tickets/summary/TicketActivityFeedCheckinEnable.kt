/*
 * Suspends for 100 ms, then turns on both click flags together.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun ticketActivityFeedCheckinEnable(
    isFormClickable: MutableState<Boolean>,
    isTestClickable: MutableState<Boolean>
) {
    delay(100L)
    isFormClickable.value = true
    isTestClickable.value = true
}
