/*
 * Launches coroutines whose Job is cancelled by the ComponentContext lifecycle. resumePauseLaunch
 * stops at the first pause, stop or destroy, and createDestroyLaunch stops only at destroy. Both
 * build a fresh Job plus dispatcher scope, pass the block through networkErrorHandlingBlock, and
 * return the Job so callers can cancel it earlier.
 */
package com.ralrovio.checkin.base

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.subscribe
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun ComponentContext.resumePauseLaunch(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job {
    val job = Job()
    val scope = CoroutineScope(job + dispatcher)

    // Declared before cancel so the lambda can unsubscribe the exact callbacks object it was
    // registered with; it stays null only until subscribe returns.
    var callbacks: Lifecycle.Callbacks? = null
    val cancel: () -> Unit = {
        job.cancel()
        callbacks?.let { lifecycle.unsubscribe(it) }
    }
    callbacks = lifecycle.subscribe(
        onPause = cancel,
        onStop = cancel,
        onDestroy = cancel,
    )

    scope.launch(start = start, block = networkErrorHandlingBlock(block))

    return job
}

fun ComponentContext.createDestroyLaunch(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job {
    val job = Job()
    val scope = CoroutineScope(job + dispatcher)

    // A lifecycle that is already destroyed will not reach onDestroy again, so the job is
    // cancelled up front and, with the default start, the block never runs.
    if (lifecycle.state == Lifecycle.State.DESTROYED) {
        job.cancel()
    } else {
        lifecycle.subscribe(object : Lifecycle.Callbacks {
            override fun onDestroy() {
                job.cancel()
            }
        })
    }

    scope.launch(start = start, block = networkErrorHandlingBlock(block))

    return job
}

// Wraps the block in a new suspend lambda; errors are currently passed through unchanged.
private fun networkErrorHandlingBlock(block: suspend CoroutineScope.() -> Unit): suspend CoroutineScope.() -> Unit = {
      block.invoke(this)
}
