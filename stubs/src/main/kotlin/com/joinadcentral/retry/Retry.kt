// Stand-in for the outside library com.joinadcentral.retry (retrying a suspend call with back-off).
package com.joinadcentral.retry

import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration
import kotlinx.coroutines.delay

enum class Backoff { CONSTANT, EXPONENTIAL }

object Retry {
    /**
     * Runs [block] until it returns. After the n-th failure (n from 1) [shouldRetry] decides whether to go
     * on; if so the call waits [initialDelay] (CONSTANT) or [initialDelay] * 2^(n-1) (EXPONENTIAL), at most
     * [maxDelay]. A refused failure is rethrown; cancellation is never retried.
     */
    suspend fun <T> retryOnException(
        initialDelay: Duration,
        maxDelay: Duration,
        backoff: Backoff,
        shouldRetry: (Throwable, Int) -> Boolean,
        block: suspend () -> T,
    ): T {
        var failures = 0
        while (true) {
            try {
                return block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                failures++
                if (!shouldRetry(e, failures)) throw e
                val wait = when (backoff) {
                    Backoff.CONSTANT -> initialDelay
                    Backoff.EXPONENTIAL -> initialDelay * (1L shl minOf(failures - 1, 30)).toDouble()
                }
                delay(minOf(wait, maxDelay))
            }
        }
    }
}
