package com.ralrovio.checkin.repository

import com.ralrovio.checkin.model.ServiceException
import com.ralrovio.logger.Logger
import kotlin.BuilderInference
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * Defines a base class for any repositories.
 *
 * This class sets up the [repositoryContext] which runs all coroutines handling API calls on the
 * same, single thread.
 */
abstract class BaseRepository {
    companion object {
        private val logger = Logger(BaseRepository::class.simpleName!!)

        /**
         * Defines the [CoroutineContext] that is used across all repository classes.
         */
        @JvmStatic
        protected val repositoryContext =
            RepositoryBasePlatform.createApiCoroutineDispatcher() +
                    object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                        CoroutineExceptionHandler {
                        override fun handleException(
                            context: CoroutineContext,
                            exception: Throwable,
                        ) {
                            // Only failures of launched coroutines such as the emit above reach
                            // here; async failures surface through await instead.
                            logger.w(RuntimeException("Uncaught repository exception", exception))
                        }
                    }

        /**
         * Defines the [CoroutineScope] used by all suspending functions defined within repositories.
         * This will invoke all calls on the same thread.
         */
        @JvmStatic
        protected val repositoryScope =
            CoroutineScope(SupervisorJob() + repositoryContext + NonCancellable)

        /**
         * With no replay or buffer, emit suspends until every current subscriber has received the
         * value, and a signal sent while nobody collects is lost.
         */
        private val _onUnauthorized: MutableSharedFlow<Unit> = MutableSharedFlow()

        /**
         * This [SharedFlow] is used to signal an unauthorised response.
         *
         * This emits whenever the HTTP response has a 401 status code.
         */
        @JvmStatic
        protected val onUnauthorized: SharedFlow<Unit> = _onUnauthorized.asSharedFlow()
    }

    /**
     * Performs an operation on [repositoryScope] and returns the awaited result.
     *
     * This executes all coroutines on the same thread.
     *
     * Also, we handle [ServiceException.Http], signal [onUnauthorized] if a status code 401
     * (unauthorised) is returned and make sure that it gets re-thrown.
     */
    protected suspend fun <T> withRepositoryContext(
        block: suspend CoroutineScope.() -> T,
    ): T {
        // The block runs in repositoryScope rather than as a child of the caller, so cancelling
        // the caller stops the await but not the block.
        val result = repositoryScope.async {
            block()
        }

        try {
            return result.await()
        } catch (ex: ServiceException.Http) {
            logger.w(ex) { "Received ${ex.statusCode} response from server." }
            // Every HTTP failure is logged and rethrown; only 401 also signals onUnauthorized.
            when (ex.statusCode) {
                // Emitting in a separate coroutine lets the exception be rethrown at once instead
                // of waiting on slow collectors.
                401 -> repositoryScope.launch {
                    _onUnauthorized.emit(value = Unit)
                }
            }

            throw ex
        }
    }

    /**
     * Builds a Flow that will be executed on [repositoryScope].
     */
    @OptIn(kotlin.experimental.ExperimentalTypeInference::class)
    protected fun <T> flowWithRepositoryScope(
        @BuilderInference block: suspend FlowCollector<T>.() -> Unit,
    ): Flow<T> = flow(block).flowOn(repositoryScope.coroutineContext)
}
