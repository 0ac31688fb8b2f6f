/*
 * Logs a failure from the auth-state flow as a warning instead of rethrowing it; only cancellation
 * is rethrown so the coroutine still stops.
 */
package com.ralrovio.checkin.login

import com.ralrovio.checkin.client.manager.AuthState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

internal class AuthStateErrorHandler {
    context(_: FlowCollector<AuthState>)
    suspend operator fun invoke(cause: Throwable) {
        if (cause is CancellationException) throw cause
        logger.w(cause)
    }
}
