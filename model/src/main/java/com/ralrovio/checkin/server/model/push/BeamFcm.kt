package com.ralrovio.checkin.server.model.push

import kotlinx.serialization.Serializable

/**
 * Represents the FCM format to describe a displayable notification in a mobile app
 */
@Serializable
data class BeamFcm(
    val notification: BeamFcmNotification? = null,
    val data: Map<String, String>? = null,
) {
    /**
     * Null values are filtered out, so an absent notification or data adds no key to the map.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "notification" to notification?.toMap(),
        "data" to data,
    ).filterValues { it != null }
}
