package com.ralrovio.checkin.base.util

import androidx.compose.runtime.State

import kotlin.time.Duration

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * @param debounceTimeout all consequent calls after this call are ignored for this duration.
 */
internal class DebounceProcessor1Arg<T>(
    private val onClickState: State<(T) -> Unit>,
    private val debounceTimeout: Duration,
) {
    private var lastEventTime = Instant.fromEpochMilliseconds(0)

    private val now: Instant
        get() = Clock.System.now()

    /**
     * Same rule as DebounceProcessor. The argument of an ignored call is dropped.
     */
    fun debounceEvent(arg: T) {
        if (now - lastEventTime >= debounceTimeout) {
            onClickState.value(arg)
        }
        lastEventTime = now
    }
}
