// Stand-in for the outside library com.ralrovio.coroutines (launch and context helpers over kotlinx.coroutines).
package com.ralrovio.coroutines

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Launches [block] in [scope] on the default (CPU) dispatcher. */
fun launchDefault(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launch(Dispatchers.Default, block = block)

/** Launches [block] in this scope on the default (CPU) dispatcher. */
@JvmName("launchDefaultIn")
fun CoroutineScope.launchDefault(block: suspend CoroutineScope.() -> Unit): Job =
    launch(Dispatchers.Default, block = block)

/** Launches [block] in [scope] on the IO dispatcher. */
fun launchIO(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launch(Dispatchers.IO, block = block)

/** Runs [block] on the UI (Swing event) thread and returns its result. */
suspend fun <T> withUIContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/** Rethrows this if it is a cancellation, so a catch-all does not swallow it. */
fun Throwable.throwIfCancellation() {
    if (this is CancellationException) throw this
}
