package com.ralrovio.checkin.base.uiControls

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ralrovio.checkin.model.NotificationType
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Stable
class NotificationHostState {
    /**
     * Serializes showNotification calls so at most one notification is current at a time. Later
     * callers suspend until the lock frees.
     */
    private val mutex = Mutex()

    /**
     * Holds the current notification, or null if none is displayed.
     *
     * The UI can observe this state to display the notification. Calling
     * `performAction()` or `dismiss()` on the instance will signal the
     * completion of the notification.
     */
    var currentNotificationData: NotificationData? by mutableStateOf(null)
        /**
         * Only showNotification assigns this, so the UI cannot replace or clear it directly.
         */
        private set

    /**
     * Shows a notification to the user.
     *
     * This function will suspend until the notification is dismissed or its action is performed.
     * If another notification is already being displayed, this function will suspend until
     * that one is completed before displaying this one.
     *
     * @param title The title of the notification.
     * @param message The message of the notification.
     * @param type The type of the notification (e.g., success).
     * @param actionLabel The optional label for an action button.
     * @return The result of the interaction ([SnackbarResult.Dismissed] or
     * [SnackbarResult.ActionPerformed]).
     */
    suspend fun showNotification(
        title: String,
        message: String,
        type: NotificationType = NotificationType.SUCCESS,
        actionLabel: String? = null
    ): SnackbarResult = mutex.withLock {
        try {
            // The notification is published inside this block so it carries the continuation that
            // performAction or dismiss resumes.
            suspendCancellableCoroutine { continuation ->
                currentNotificationData = NotificationDataImpl(
                    title,
                    message,
                    type,
                    actionLabel,
                    continuation
                )
            }
        } finally {
            // Runs on resume and on cancellation, so the UI stops showing the notification before
            // the mutex passes to the next caller.
            currentNotificationData = null
        }
    }

    /**
     * Internal implementation of the [NotificationData] interface and the source of truth for the notification's lifecycle.
     *
     * This class holds the notification's content and the [CancellableContinuation] that manages the
     * suspension of [showNotification]. Its associated functions (`performAction`, `dismiss`)
     * use this continuation to signal the result back to the caller, completing the request-response
     * flow that allows [showNotification] to behave like a suspending call.
     */
    @Stable
    private class NotificationDataImpl(
        override val title: String,
        override val message: String,
        override val type: NotificationType,
        override val actionLabel: String?,
        private val continuation: CancellableContinuation<SnackbarResult>
    ) : NotificationData {
        override fun performAction() {
            // Only the first of performAction or dismiss resumes the caller. Later calls, or calls
            // after cancellation, do nothing.
            if (continuation.isActive) {
                continuation.resume(SnackbarResult.ActionPerformed)
            }
        }

        override fun dismiss() {
            if (continuation.isActive) {
                continuation.resume(SnackbarResult.Dismissed)
            }
        }
    }
}
