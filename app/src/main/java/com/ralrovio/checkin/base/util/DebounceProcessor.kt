package com.ralrovio.checkin.base.util

import androidx.compose.runtime.State

import kotlin.time.Duration

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * @param debounceTimeout all consequent calls after this call are ignored for this duration.
 */
internal class DebounceProcessor(
    private val onClickState: State<() -> Unit>,
    private val debounceTimeout: Duration,
) {
    /**
     * The epoch start makes the first call fire.
     */
    private var lastEventTime = Instant.fromEpochMilliseconds(0)

    private val now: Instant
        get() = Clock.System.now()

    fun debounceEvent() {
        // The time is read twice, so the check and the stored time can differ slightly.
        if (now - lastEventTime >= debounceTimeout) {
            onClickState.value()
        }
        // Updated even when the call is ignored. With a 1 s timeout, calls at 0, 0.6 and 1.2 s
        // fire only once, because each gap is under 1 s.
        lastEventTime = now
    }
}
