/*
 * Serializable wrapper that holds a list of check-in status notifications in its notifications
 * field.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInStatusNotificationsResponse(
    val notifications: List<CheckInStatusNotification>
)
