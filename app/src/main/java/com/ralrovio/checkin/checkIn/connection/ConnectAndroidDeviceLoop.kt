package com.ralrovio.checkin.checkIn.connection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import kotlinx.coroutines.delay

/**
 * The instruction step shown as done, 0 (none) to 3 (all three), advancing every 1.5 s and
 * starting over while the connect screen stays composed.
 */
@Composable
internal fun loop(): State<Int> = produceState(0) {
    while (true) {
        delay(1500L)
        value = (value + 1) % 4
    }
}
