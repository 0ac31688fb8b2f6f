package com.ralrovio.checkin.base.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

import kotlin.time.Duration.Companion.milliseconds

/**
 * A composable utility for creating debounced click events.
 *
 * @param debounceTimeout period in millis to ignore in-coming events.
 */
@Suppress("MagicNumber")
@Composable
public fun debouncedClick(debounceTimeout: Long = DEBOUNCE_TIME_MILLIS, onClick: () -> Unit): () -> Unit {
    // Returns the same State across recompositions, so the processor survives and calls the latest
    // onClick.
    val onClickState = rememberUpdatedState(onClick)
    // Changing the timeout builds a new processor, and its first click fires at once.
    val debounceProcessor = remember(debounceTimeout, onClickState) {
        DebounceProcessor(
            onClickState = onClickState,
            debounceTimeout = debounceTimeout.milliseconds,
        )
    }
    // Gives callers the same function reference on each recomposition.
    val onClickHandler: () -> Unit = remember(debounceProcessor) {
        debounceProcessor::debounceEvent
    }

    return onClickHandler
}

/**
 * A composable utility for creating debounced click events with one argument.
 *
 * @param debounceTimeout period in millis to ignore in-coming events.
 */
@Suppress("MagicNumber")
@Composable
public fun <T> debouncedClick(debounceTimeout: Long = DEBOUNCE_TIME_MILLIS, onClick: (T) -> Unit): (T) -> Unit {
    val onClickState = rememberUpdatedState(onClick)
    val debounceProcessor = remember(debounceTimeout, onClickState) {
        DebounceProcessor1Arg(
            onClickState = onClickState,
            debounceTimeout = debounceTimeout.milliseconds,
        )
    }
    val onClickHandler: (T) -> Unit = remember(debounceProcessor) {
        debounceProcessor::debounceEvent
    }

    return onClickHandler
}

/**
 * One second.
 */
private const val DEBOUNCE_TIME_MILLIS = 1_000L
