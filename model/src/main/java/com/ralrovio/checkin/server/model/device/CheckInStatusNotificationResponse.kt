/*
 * Serializable wrapper that holds a single check-in status notification in its notification field.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInStatusNotificationResponse(
    val notification: CheckInStatusNotification
)
