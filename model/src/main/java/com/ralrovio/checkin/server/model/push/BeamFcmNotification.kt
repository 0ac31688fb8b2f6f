/*
 * Title and body of a notification, which toMap turns into the map BeamFcm nests under
 * "notification".
 */
package com.ralrovio.checkin.server.model.push

import kotlinx.serialization.Serializable

@Serializable
data class BeamFcmNotification(
    val title: String,
    val body: String,
) {
    fun toMap(): Map<String, Any> = mapOf(
        "title" to title,
        "body" to body,
    )
}
