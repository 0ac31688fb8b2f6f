/*
 * Sealed outcome for one notification: Success carries the notification, and Error carries
 * optional error details.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInStatusNotificationResult {
    data class Success(val notification: CheckInStatusNotification) : CheckInStatusNotificationResult()
    /**
     * Error details may be absent and default to null, so callers must handle a null data value.
     */
    data class Error(val data: ResponseErrorData? = null) : CheckInStatusNotificationResult()
}
