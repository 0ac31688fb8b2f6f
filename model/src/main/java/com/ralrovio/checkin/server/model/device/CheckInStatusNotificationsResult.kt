/*
 * Sealed outcome for many notifications: Success carries the list, and Error carries optional
 * error details.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInStatusNotificationsResult {
    /**
     * Nothing checks the list, so Success may hold an empty list.
     */
    data class Success(val notifications: List<CheckInStatusNotification>) : CheckInStatusNotificationsResult()
    /**
     * Error details default to null when none are supplied.
     */
    data class Error(val data: ResponseErrorData? = null) : CheckInStatusNotificationsResult()
}
