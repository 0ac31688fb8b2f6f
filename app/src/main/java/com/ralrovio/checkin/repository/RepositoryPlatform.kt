package com.ralrovio.checkin.repository

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Provides a dispatcher backed by an executor with a single thread.
 */
internal object RepositoryPlatform {
    /**
     * Built once on first access and is a different thread from the one behind repositoryContext.
     */
    val coroutineDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
}
