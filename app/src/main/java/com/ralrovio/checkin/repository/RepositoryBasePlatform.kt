package com.ralrovio.checkin.repository

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Creates the dispatcher used for API calls, backed by an executor with a single thread.
 */
internal object RepositoryBasePlatform {
    /**
     * Each call builds a new executor, so callers share one thread only by sharing the returned
     * dispatcher.
     */
    fun createApiCoroutineDispatcher(): CoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
}
