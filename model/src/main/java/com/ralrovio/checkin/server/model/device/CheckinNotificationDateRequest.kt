/*
 * Serializable request carrying an integer check-in id and a boolean to use today's date.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckinNotificationDateRequest(
        val checkinId: Int,
        val useTodayDate: Boolean
)
